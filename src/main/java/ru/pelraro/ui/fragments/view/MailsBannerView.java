package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row of an ad banner among mails. Ads are not part of this build, so none is ever shown.
 */
public class MailsBannerView extends AbstractMailsItemView {

    public MailsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
