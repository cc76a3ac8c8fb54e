package ru.pelraro.logic.content;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * A feature of a mailbox (smart replies, cloud saving, mail categories, account sync, ...) and the
 * requirements a mailbox must meet for it. {@link MailboxContext#isFeatureSupported} tells whether all
 * hold. P is the kind of argument the requirements take.
 */
public class ContactsCommand<P> {

    /**
     * The mail provider's own API serves the feature; an IMAP mailbox has none of it.
     */
    static final Requirement<Object> HTTP_TRANSPORT = transport(MailboxProfile.TransportType.HTTP);

    public static final ContactsCommand<Void> ACCOUNT_SYNC = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Void> META_THREADS = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Void> EMAIL = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Void> LOAD_CONTACTS = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Void> SAVE_TO_CLOUD = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Void> CLOUD_SAVE = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Void> REDIRECT = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Void> SEARCH_SUGGESTS = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Void> SEARCH_WITH_ATTACHMENTS = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Void> TRANSACTION_CATEGORIES = new ContactsCommand<Void>(HTTP_TRANSPORT);
    public static final ContactsCommand<Context> SMART_REPLY = new ContactsCommand<Context>(HTTP_TRANSPORT);
    public static final ContactsCommand<Context> UNSUBSCRIBE = new ContactsCommand<Context>(HTTP_TRANSPORT);
    public static final ContactsCommand<Context> MAIL_CLOUD_INFO = new ContactsCommand<Context>(HTTP_TRANSPORT);
    public static final ContactsCommand<FolderArgs> CATEGORY_FEATURE = new ContactsCommand<FolderArgs>(HTTP_TRANSPORT);
    /**
     * Saving sent mail to the server's Sent folder is the client's job only over IMAP.
     */
    public static final ContactsCommand<Void> SAVE_SENT_MESSAGES_IMAP =
            new ContactsCommand<Void>(transport(MailboxProfile.TransportType.IMAP));

    private final List<Requirement<? super P>> requirements;

    @SafeVarargs
    protected ContactsCommand(Requirement<? super P>... requirements) {
        this.requirements = Arrays.asList(requirements);
    }

    @SuppressWarnings("unchecked")
    public List<Requirement<P>> getRequirements() {
        return (List<Requirement<P>>) (List<?>) requirements;
    }

    static Requirement<Object> transport(final MailboxProfile.TransportType type) {
        return new Requirement<Object>() {
            @Override
            public boolean isSatisfied(MailboxContext context, Object... params) {
                MailboxProfile profile = context.getProfile();
                return profile != null && profile.getTransportType() == type;
            }
        };
    }

    public interface Requirement<P> {
        boolean isSatisfied(MailboxContext context, P... params);
    }

    /**
     * The argument of a feature that depends on the folder the user is in.
     */
    public static class FolderArgs {
        private final Context context;
        private final long folderId;

        public FolderArgs(Context context, long folderId) {
            this.context = context;
            this.folderId = folderId;
        }

        public Context getContext() {
            return context;
        }

        public long getFolderId() {
            return folderId;
        }
    }
}
