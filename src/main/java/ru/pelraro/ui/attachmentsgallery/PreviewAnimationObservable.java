package ru.pelraro.ui.attachmentsgallery;

/**
 * A gallery page whose preview grows from the tapped thumbnail: it tells when that animation runs.
 */
public interface PreviewAnimationObservable {

    void setAnimationListener(AnimationListener listener);

    interface AnimationListener {

        void onAnimationStarted();

        void onAnimationFinished();
    }
}
