package ru.pelraro.util.span;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text: a tap opens its address in the browser and tells the listener.
 */
public class UrlClickableSpan extends ClickableSpan {

    private final Context context;
    private final String url;
    private final OnLinkClickListener listener;

    public UrlClickableSpan(Context context, String url, OnLinkClickListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // No browser: the tap is still reported.
        }
        if (listener != null) {
            listener.onLinkClicked(url);
        }
    }

    public interface OnLinkClickListener {
        void onLinkClicked(@NonNull String link);
    }
}
