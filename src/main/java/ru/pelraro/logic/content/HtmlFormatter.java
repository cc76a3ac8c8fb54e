package ru.pelraro.logic.content;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Formats the HTML body of a mail for the mail view: a page that fits the screen's width, with
 * the mail's calendar thumbnail, if it has one, above the body.
 */
public class HtmlFormatter {

    private final FormatterParams params;
    private final String calendarHtmlThumbnail;

    public HtmlFormatter(Context context, FormatterParams params, String calendarHtmlThumbnail) {
        this.params = params;
        this.calendarHtmlThumbnail = calendarHtmlThumbnail;
    }

    /**
     * What the page is formatted for, taken from the context: the screen's width in CSS pixels.
     */
    public static class FormatterParams {
        private final int screenWidth;

        public FormatterParams(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = Math.round(metrics.widthPixels / metrics.density);
        }
    }

    public static class FormattedHtml {
        private final String html;

        FormattedHtml(String html) {
            this.html = html;
        }

        public String getHtml() {
            return html;
        }
    }

    public FormattedHtml format(String bodyHtml) {
        StringBuilder page = new StringBuilder()
                .append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<style>body{margin:0;word-wrap:break-word;max-width:").append(params.screenWidth)
                .append("px}img{max-width:100%;height:auto}</style></head><body>");
        if (!TextUtils.isEmpty(calendarHtmlThumbnail)) {
            page.append(calendarHtmlThumbnail);
        }
        if (bodyHtml != null) {
            page.append(bodyHtml);
        }
        return new FormattedHtml(page.append("</body></html>").toString());
    }
}
