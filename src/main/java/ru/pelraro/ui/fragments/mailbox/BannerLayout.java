package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;

import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.ScrollRegistry;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.ui.fragments.adapter.AdBannerAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;

/**
 * Stand-in for the scroll listener that follows where an ad banner of the mail lies: ads are not
 * part of this build, its adapter never holds a banner, so there is nothing to lay out and it
 * keeps listening.
 */
abstract class BannerLayout implements ScrollRegistry.OnScrollListener {

    BannerLayout(Context context, AdLocation.Type type, AdBannerAdapter adapter) {
    }

    /**
     * Puts the bounds of the banner row into {@code rect}.
     */
    abstract void onBannerLayout(BannersAdapter.BaseHolder holder, RectF rect);

    @Override
    public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int scrollY, int scrollYDelta) {
        return ScrollRegistry.ListenerState.LISTENING;
    }
}
