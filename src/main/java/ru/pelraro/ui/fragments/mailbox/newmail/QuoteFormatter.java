package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * The quote of a mail an answer carries: a header line naming its sender, then its text with
 * each line marked "> ".
 */
public final class QuoteFormatter {

    private QuoteFormatter() {
    }

    /**
     * The quote of the message; the sender is the own account ("me") when myMail sent it.
     */
    public static String format(Context context, MailMessageContent message, String myMail) {
        String from = message.getFrom() == null ? "" : message.getFrom();
        if (myMail != null && from.contains(myMail)) {
            from = context.getString(R.string.quote_sender_me);
        }
        StringBuilder quote = new StringBuilder("\n\n")
                .append(context.getString(R.string.quote_header, from)).append('\n');
        String html = message.getBodyHTML();
        String text = TextUtils.isEmpty(html) ? "" : Html.fromHtml(html).toString().trim();
        for (String line : text.split("\n")) {
            quote.append("> ").append(line).append('\n');
        }
        return quote.toString();
    }
}
