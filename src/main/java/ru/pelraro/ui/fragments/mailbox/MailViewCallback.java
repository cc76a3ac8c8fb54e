package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * Learns how the load of a message's content goes: started, loaded with its banners, failed, or
 * refused because the folder is protected.
 */
public interface MailViewCallback {

    void onLoadingStarted();

    void onContentLoaded(MailMessageContent content, @Nullable BannersContent topBanners, @Nullable BannersContent bottomBanners);

    void onLoadError(boolean retryPossible);

    void onAccessDenied();
}
