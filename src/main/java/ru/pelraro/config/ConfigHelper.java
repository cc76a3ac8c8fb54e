package ru.pelraro.config;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Helps the screens show the texts that the configuration may give as marked-up text.
 */
public class ConfigHelper {

    /**
     * Shows a label's text with its markup: bold parts and links, which can be followed.
     */
    public static class LabelFormatter {

        public static void setText(TextView view, int textId) {
            view.setText(Html.fromHtml(view.getContext().getString(textId)));
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
