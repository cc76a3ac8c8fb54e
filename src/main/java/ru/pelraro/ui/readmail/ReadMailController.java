package ru.pelraro.ui.readmail;

/**
 * The screen that shows a mail view: the mail view tells it what becomes of the message it shows,
 * by id, and asks it for room above its header.
 */
public interface ReadMailController {

    /**
     * The top padding of the mail view's header, below the screen's bars (and an ad being
     * refreshed there).
     */
    int getHeaderTopPadding(boolean isAdRefreshing);

    boolean isShowingMessage(String mailMessageId);

    void openMessage(String mailMessageId);

    void onMessageLoadFailed(String mailMessageId);

    void onMessageInProtectedFolder(String mailMessageId);

    void resumeBodyLoad();

    void resumeReading();
}
