package ru.pelraro.ui.fragments.mailbox;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Animates the mail view's attachment list: an attachment's item is changed in place (its
 * progress), without the cross-fade of a changed item.
 */
class AttachItemAnimator extends DefaultItemAnimator {

    AttachItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
