package ru.pelraro.ui.attachmentsgallery;

import ru.pelraro.utils.immerse.ImmerseEffect;

/**
 * A page of the attachment gallery, told by the gallery when it comes into view and when it leaves.
 */
public interface AttachPage {

    void onUserVisible();

    void onUserInvisible();

    /**
     * How the gallery's controls hide and come back while this page is shown.
     */
    ImmerseEffect createImmerseEffect();
}
