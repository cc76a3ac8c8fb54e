/*
 * Reads the original mail's header from the "new_mail_params" argument, loads that mail with
 * GetMailMessageCommand, and on the main thread hands it to onLinkedLoaded. That method builds the
 * quoted body, sets the subject and recipients for the mode, and renders the HTML body. The mode
 * comes from argument flags, with redirect checked before forward and reply otherwise; the same
 * order picks the send type, while getHtmlBodyFactory groups forward with redirect. The filled
 * flag is saved with the instance state and becomes true only once a load succeeds.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.GetMailMessageCommand;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MessageContentEntity;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.SubjectPrefixer;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.email.AddressParser;
import ru.pelraro.utils.email.AddressToken;

/**
 * An answer to, a forward or a redirect of a mail of the mail view: the mail (arguments
 * "new_mail_params", "reply_all", "forward", "redirect") is loaded, the addresses and subject are
 * filled from it, and it is shown and quoted below the body; a forward carries the mail's files.
 * A recreated screen loads the mail again and keeps the user's fields.
 */
@LogConfig(logLevel = Level.D, logTag = "ReplyMailFragment")
public class ReplyMailFragment extends FilledWithWebViewMailFragment {

    private static final Log LOG = Log.getLog(ReplyMailFragment.class);

    /**
     * Null until the mail loads; getBodyBuilder and getBodyHtml hand out whatever is here, so
     * before a successful load they pass null on.
     */
    private BodyBuilder bodyBuilder;
    private boolean filled;
    /**
     * Written only in forward mode; replies and redirects pass its initial value to
     * AttachInfo.fromMetadata.
     */
    private String linkedAttachMetadata = "";

    public static ReplyMailFragment newInstance(Bundle params) {
        ReplyMailFragment fragment = new ReplyMailFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation has no bundle, so the flag starts false; a restored screen takes back
        // whatever onSaveInstanceState stored under the same key.
        filled = savedInstanceState != null && savedInstanceState.getBoolean("filled");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("filled", filled);
    }

    private HeaderInfo getHeaderInfo() {
        // Reads the arguments on every call rather than caching them, so the account, message id
        // and folder id always come from the bundle the fragment was made with.
        return ((NewMailParameters) getArguments().getParcelable("new_mail_params")).getHeaderInfo();
    }

    private boolean isForward() {
        return getArguments().getBoolean("forward");
    }

    private boolean isRedirect() {
        return getArguments().getBoolean("redirect");
    }

    @Override
    protected String getAccount() {
        return getHeaderInfo().getAccountName();
    }

    @Override
    protected void loadSendParamsIfNeeded(Bundle savedInstanceState) {
        HeaderInfo header = getHeaderInfo();
        GetMailMessageCommand.Params params = new GetMailMessageCommand.Params(header.getMailMessageId(),
                String.valueOf(header.getFolderId()));
        BaseMailboxContext mailbox = new BaseMailboxContext(new MailboxProfile(getLogin()));
        final Context context = getActivity().getApplicationContext();
        new GetMailMessageCommand(context, mailbox, params, RequestInitiator.MANUAL).execute(Arbiter.from(context))
                .observe(CommandExecutors.mainThread(), new CommandObservable.CommandCallback<Object>() {
                    @Override
                    public void onDone(Object result) {
                        // Only an OK status while the fragment still has an activity fills the
                        // form. Any other result, or an OK that arrives after detach, goes to
                        // onError(null), which logs and shows the error only when an activity is
                        // present, so a detached fragment just logs.
                        if (result instanceof CommandStatus.OK && getActivity() != null) {
                            onLinkedLoaded((MailMessageContent) ((CommandStatus.OK<?>) result).getData());
                        } else {
                            onError(null);
                        }
                    }

                    // A cancelled load changes nothing, leaving filled false and the body builder
                    // null.
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.e("The mail to answer did not load", e);
                        if (getActivity() != null) {
                            ErrorReporter.from(getActivity()).builder().setMessage(R.string.operation_unsuccess)
                                    .error().show();
                        }
                    }
                });
    }

    private void onLinkedLoaded(MailMessageContent message) {
        // The loaded mail becomes the BodyBuilder quoted into the answer; its time comes from the
        // header in the arguments, not from the loaded message.
        bodyBuilder = new MessageContentEntity(message.getFrom(), message.getFrom(), message.getTo(), message.getCC(),
                null, message.getSubject(), message.getId(), message.getBodyHTML(), null, getHeaderInfo().getTime());
        SubjectPrefixer subject = new SubjectPrefixer(message.getSubject())
                .withSubjectIfEmpty(getString(R.string.mailbox_mailmessage_empty_subject));
        // Redirect is tested first, so with both flags set the subject stays unprefixed and
        // getSendMessageType returns REDIRECT.
        if (isRedirect()) {
            subjectText = subject.getSubject();
        } else if (isForward()) {
            subjectText = subject.addForwardPrefix().getSubject();
            linkedAttachMetadata = getHtmlBodyFactory().getHeaderFactory().createAttachInfo(getContext(), message);
        } else {
            subjectText = subject.addReplyPrefix().getSubject();
            // The answer goes to Reply-To when the mail has one; a null or empty value falls back
            // to From.
            String replyTo = TextUtils.isEmpty(message.getReplyTo()) ? message.getFrom() : message.getReplyTo();
            toTokens = AddressParser.parseTokens(replyTo);
            if (getArguments().getBoolean("reply_all")) {
                // For reply-all, To and CC are joined into one list and the own login is dropped:
                // To "a@x, me@x" and CC "b@x" with login "me@x" give CC a@x and b@x.
                ccTokens = withoutMe(AddressParser.parseTokens(message.getTo() + "," + message.getCC()));
            }
        }
        bodyPlain = getArguments().getString("body");
        onMessagePersisted();
        // Apart from the restore in onCreate, this is the only place the flag turns true, and it
        // happens before the HTML is rendered.
        filled = true;
        setWebViewState(WebViewState.CLOSED);
        loadHtmlBody(getHtmlBodyFactory(), HtmlBodyFactory.PlainBody.create(),
                HtmlBodyFactory.AttachInfo.fromMetadata(getLinkedAttachMetadata()), bodyBuilder);
    }

    private List<AddressToken> withoutMe(List<AddressToken> tokens) {
        List<AddressToken> others = new ArrayList<>();
        for (AddressToken token : tokens) {
            // The comparison ignores case, so "Me@X" is removed for login "me@x".
            if (!token.getEmail().equalsIgnoreCase(getLogin())) {
                others.add(token);
            }
        }
        return others;
    }

    @Override
    protected boolean isFilled() {
        return filled;
    }

    @Override
    protected WebViewState getWebViewState() {
        return WebViewState.EMPTY_CONTENT;
    }

    @Override
    protected String getLinkedAttachMetadata() {
        return linkedAttachMetadata;
    }

    @Override
    protected boolean hasInlineAttaches() {
        return false;
    }

    @Override
    protected BodyBuilder getBodyBuilder() {
        return bodyBuilder;
    }

    @Override
    protected HtmlBodyFactory getHtmlBodyFactory() {
        // Forward and redirect share one factory, so the quote layout differs only between reply
        // and the other two modes.
        return isForward() || isRedirect() ? HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD
                : HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY;
    }

    @Override
    public String getBodyHtml(HtmlBodyFactory.PlainBody plainBody) {
        return getActiveHtmlBodyFactory().getBodyHtml(getContext().getApplicationContext(), plainBody, getLogin(),
                getSenderName(), getBodyBuilder(), HtmlBodyFactory.AttachInfo.fromMetadata(getLinkedAttachMetadata()), true);
    }

    @Override
    public SendMessageType getSendMessageType() {
        // Same order as onLinkedLoaded, so the send type matches the subject that was built.
        if (isRedirect()) {
            return SendMessageType.REDIRECT;
        }
        return isForward() ? SendMessageType.FORWARD : SendMessageType.REPLY;
    }

    @Override
    protected String getSendingModeMessageId() {
        return getHeaderInfo().getMailMessageId();
    }
}
