package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.util.reporter.ErrorReporter;

/**
 * A compose screen whose mail is linked to another one (an answer or a forward): the linked mail
 * is shown in a web view below the body and goes into the sent HTML body, unless the user deleted
 * it.
 */
public abstract class FilledWithWebViewMailFragment extends NewMailFragment {

    private WebView quoteView;
    private WebViewState currentWebViewState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentWebViewState = savedInstanceState == null ? getWebViewState()
                : (WebViewState) savedInstanceState.getSerializable("web_view_state");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("web_view_state", currentWebViewState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, container, savedInstanceState);
        quoteView = (WebView) view.findViewById(R.id.new_mail_quote);
        setWebViewState(currentWebViewState);
        return view;
    }

    /**
     * The plain body of a mail written without this screen (a reply chosen in a notification):
     * the text, then the account's signature when it has one.
     */
    public static String buildPlainBody(Context context, String text, String login) {
        String signature = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("prefs_key_signature_" + login, null);
        return TextUtils.isEmpty(signature) ? text : text + "\n\n" + signature;
    }

    /**
     * The state the web view starts in.
     */
    protected abstract WebViewState getWebViewState();

    protected abstract String getLinkedAttachMetadata();

    protected abstract boolean hasInlineAttaches();

    protected abstract BodyBuilder getBodyBuilder();

    protected abstract HtmlBodyFactory getHtmlBodyFactory();

    /**
     * The HTML body to send for the user's text.
     */
    public abstract String getBodyHtml(HtmlBodyFactory.PlainBody plainBody);

    protected WebViewState getCurrentWebViewState() {
        return currentWebViewState;
    }

    /**
     * The web view shows the linked mail while it has content and is not deleted.
     */
    protected void setWebViewState(WebViewState state) {
        currentWebViewState = state;
        if (quoteView != null) {
            quoteView.setVisibility(state == WebViewState.CLOSED ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the linked mail, as the factory quotes it, into the web view.
     */
    protected void loadHtmlBody(HtmlBodyFactory factory, HtmlBodyFactory.PlainBody plainBody,
                                HtmlBodyFactory.AttachInfo attachInfo, BodyBuilder bodyBuilder) {
        String html = factory.getBodyHtml(getContext().getApplicationContext(), plainBody, getLogin(), getSenderName(),
                bodyBuilder, attachInfo, true);
        quoteView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * The factory of the sent body: a deleted linked mail leaves the user's text alone.
     */
    protected HtmlBodyFactory getActiveHtmlBodyFactory() {
        return currentWebViewState == WebViewState.DELETED ? HtmlBodyFactory.NEW_MAIL : getHtmlBodyFactory();
    }

    /**
     * The name the mail is sent under: the account's login.
     */
    protected String getSenderName() {
        return getLogin();
    }

    /**
     * The server refused the mail's send date: the mail is sent now unless the user sets another.
     */
    protected void handleInvalidSendDate() {
        setSendDate(null);
        ErrorReporter.from(getContext()).builder().setMessage(R.string.send_date_invalid).error().show();
    }

    @Override
    protected void fillSendParams(SendMessagePersistParamsImpl sendParams) {
        super.fillSendParams(sendParams);
        sendParams.setMessageBodyHtml(getBodyHtml(HtmlBodyFactory.PlainBody.of(getBodyPlainText())));
        sendParams.setHtmlBodyFactory(getActiveHtmlBodyFactory().name());
        sendParams.setLinkedAttachMetadata(getLinkedAttachMetadata());
        if (getBodyBuilder() != null) {
            sendParams.setLinked(getBodyBuilder());
        }
    }

    protected enum WebViewState {
        /**
         * Nothing loaded yet.
         */
        EMPTY_CONTENT,
        /**
         * The linked mail is loaded and shown below the body.
         */
        CLOSED,
        /**
         * The user removed the linked mail from the mail.
         */
        DELETED
    }
}
