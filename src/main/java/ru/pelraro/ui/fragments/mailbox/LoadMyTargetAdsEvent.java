/*
 * Requests an appwall section for one slot and hands the loaded banner items to the fragment that
 * started the request. access asks the CommonAppwallManager for the application context to load
 * the section and passes this event as the second argument. getCallHandler builds the
 * SectionsCallback that forwards results to the fragment.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.logic.appwall.AppwallManager;
import ru.pelraro.logic.appwall.CommonAppwallManager;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.fragments.adapter.AppwallBannerItem;

public class LoadMyTargetAdsEvent<T extends BaseMailboxFragment & AdsListener> extends FragmentAccessEvent<T, AppwallManager.SectionsCallback> {

    private static final long serialVersionUID = -7340115045165951584L;

    /**
     * Slot number passed unchanged to loadSection; no range check is made here.
     */
    private final int mSlot;

    public LoadMyTargetAdsEvent(T fragment, int slot) {
        super(fragment);
        mSlot = slot;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        CommonAppwallManager.from(getAppContextOrThrow()).loadSection(mSlot, this);
    }

    @NonNull
    @Override
    protected AppwallManager.SectionsCallback getCallHandler(@NonNull final T fragment) {
        return new AppwallManager.SectionsCallback() {
            @Override
            public void onSectionsLoaded(@Nullable List<AppwallBannerItem> sections) {
                // A null result is dropped, so onAdsLoaded only receives a non-null list, which
                // may still be empty.
                if (sections != null) {
                    fragment.onAdsLoaded(sections);
                }
            }
        };
    }
}
