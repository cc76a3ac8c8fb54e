package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * Builds the HTML body of a mail being written from the user's plain text and, for an answer or a
 * forward, the linked mail the compose screen shows below the text. The factory is stored with
 * the mail's send params by its name.
 */
public enum HtmlBodyFactory {
    NEW_MAIL(false),
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY(false),
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD(true);

    private final boolean forward;
    private final HeaderFactory headerFactory = new HeaderFactory();

    HtmlBodyFactory(boolean forward) {
        this.forward = forward;
    }

    public HeaderFactory getHeaderFactory() {
        return headerFactory;
    }

    /**
     * The factory stored under the name; a mail without one is a new mail.
     */
    public static HtmlBodyFactory get(String name) {
        return TextUtils.isEmpty(name) ? NEW_MAIL : valueOf(name);
    }

    /**
     * The text the user edits: the plain body, the linked mail staying in the web view below.
     */
    public String toEditableBody(Context context, BodyBuilder bodyBuilder, String plainBody, AttachInfo attachInfo) {
        return plainBody == null ? "" : plainBody;
    }

    /**
     * The user's text as HTML, followed, when quoted and there is a linked mail, by the linked
     * mail under its header and the text about its attachments.
     */
    public String getBodyHtml(Context context, PlainBody plainBody, String login, String senderName,
                              BodyBuilder bodyBuilder, AttachInfo attachInfo, boolean quoted) {
        StringBuilder html = new StringBuilder(Html.escapeHtml(plainBody.getText()).replace("\n", "<br>"));
        if (this != NEW_MAIL && quoted && bodyBuilder != null) {
            html.append("<br><br>").append(getHeaderHtml(context, bodyBuilder))
                    .append("<blockquote>").append(getLinkedBodyHtml(bodyBuilder)).append("</blockquote>");
            if (!attachInfo.isEmpty()) {
                html.append(attachInfo.getMetadata());
            }
        }
        return html.toString();
    }

    private String getHeaderHtml(Context context, BodyBuilder linked) {
        String date = DateFormat.getDateTimeInstance().format(new Date(linked.getFullDate()));
        if (!forward) {
            return Html.escapeHtml(context.getString(R.string.reply_quote_header, date, nonNull(linked.getFromFull())));
        }
        return Html.escapeHtml(context.getString(R.string.forward_quote_header)) + "<br>"
                + Html.escapeHtml(context.getString(R.string.forward_quote_from, nonNull(linked.getFromFull()))) + "<br>"
                + Html.escapeHtml(context.getString(R.string.forward_quote_to, nonNull(linked.getTo()))) + "<br>"
                + Html.escapeHtml(context.getString(R.string.forward_quote_date, date)) + "<br>"
                + Html.escapeHtml(context.getString(R.string.forward_quote_subject, nonNull(linked.getSubject())));
    }

    private static String getLinkedBodyHtml(BodyBuilder linked) {
        if (!TextUtils.isEmpty(linked.getBodyHTML())) {
            return linked.getBodyHTML();
        }
        return Html.escapeHtml(nonNull(linked.getBodyPlain())).replace("\n", "<br>");
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * The text about the linked mail's attachments, kept as HTML metadata.
     */
    public static class AttachInfo {
        private final String metadata;

        private AttachInfo(String metadata) {
            this.metadata = metadata;
        }

        public static AttachInfo fromMetadata(String metadata) {
            return new AttachInfo(metadata);
        }

        public static AttachInfo of(String metadata) {
            return fromMetadata(metadata);
        }

        public String getMetadata() {
            return metadata;
        }

        public boolean isEmpty() {
            return TextUtils.isEmpty(metadata);
        }
    }

    /**
     * Makes the text about a quoted mail's attachments: their names, or nothing for a mail
     * without attachments.
     */
    public static class HeaderFactory {

        public String createAttachInfo(Context context, MailMessageContent linked) {
            List<Attach> attaches = linked.getAttachList();
            if (attaches.isEmpty()) {
                return "";
            }
            List<String> names = new ArrayList<>();
            for (Attach attach : attaches) {
                names.add(attach.getFullName());
            }
            return "<br>" + Html.escapeHtml(context.getString(R.string.reply_quote_attachments, TextUtils.join(", ", names)));
        }
    }

    /**
     * The user's plain text.
     */
    public static class PlainBody {
        private final String text;

        private PlainBody(String text) {
            this.text = text == null ? "" : text;
        }

        /**
         * No text of the user: the linked mail alone.
         */
        public static PlainBody create() {
            return new PlainBody("");
        }

        public static PlainBody of(String text) {
            return new PlainBody(text);
        }

        public String getText() {
            return text;
        }
    }
}
