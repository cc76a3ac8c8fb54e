/*
 * Declares mailbox features as constants, each built from the requirements it needs, which go to
 * the ContactsCommand constructor. UNSUBSCRIBE_CONFIRMATION needs HTTP_TRANSPORT plus a
 * requirement on its NewslettersParam. ACCOUNT_ALLOWED gets no requirement, and the other four
 * need only HTTP_TRANSPORT.
 */
package ru.pelraro.logic.content;

import android.content.Context;

/**
 * More mailbox features, checked like the others through their requirements.
 */
public class MailFeature<P> extends ContactsCommand<P> {

    public static final MailFeature<NewslettersParam> UNSUBSCRIBE_CONFIRMATION = new MailFeature<NewslettersParam>(
            HTTP_TRANSPORT, new Requirement<NewslettersParam>() {
                @Override
                public boolean isSatisfied(MailboxContext context, NewslettersParam... params) {
                    // Met only when at least one param is given and the first one has newsletters.
                    // With no params it fails, and any params after the first are ignored.
                    return params.length > 0 && params[0].hasNewsletters();
                }
            });
    public static final MailFeature<Context> RESTORE_KEY = new MailFeature<Context>(HTTP_TRANSPORT);
    public static final MailFeature<Void> NULL_BASE_HOST = new MailFeature<Void>(HTTP_TRANSPORT);
    public static final MailFeature<Void> ATTACHMENTS_FOLDER = new MailFeature<Void>(HTTP_TRANSPORT);
    public static final MailFeature<Void> ACCOUNT_ALLOWED = new MailFeature<Void>();
    public static final MailFeature<Void> PROFILE_SYNCED = new MailFeature<Void>(HTTP_TRANSPORT);

    /**
     * Private, so these constants are the only features of this class; the varargs array is handed
     * straight to the superclass constructor.
     */
    @SafeVarargs
    private MailFeature(Requirement<? super P>... requirements) {
        super(requirements);
    }

    /**
     * Whether the mail being read comes from a newsletter sender.
     */
    public static class NewslettersParam {
        private final Context context;
        private final boolean hasNewsletters;

        public NewslettersParam(Context context, boolean hasNewsletters) {
            this.context = context;
            this.hasNewsletters = hasNewsletters;
        }

        public Context getContext() {
            return context;
        }

        public boolean hasNewsletters() {
            return hasNewsletters;
        }
    }
}
