/*
 * Reads the subscriptions from the located SubscriptionService and hands them to the view as
 * items, and a tap on any row opens the store's subscription page. Loading is synchronous:
 * loadSubscriptions builds the whole list in one pass and calls the view once.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.logic.subscription.SubscriptionData;
import ru.pelraro.logic.subscription.SubscriptionInfoImpl;
import ru.pelraro.logic.subscription.SubscriptionService;
import ru.pelraro.utils.Locator;

/**
 * Lists the user's subscriptions; a tapped one is managed at the app store.
 */
public class SubscriptionListPresenter implements SubscriptionListContract {

    private final SubscriptionListView view;
    private final SubscriptionService subscriptionService;

    public SubscriptionListPresenter(Context context, SubscriptionListView view) {
        this.view = view;
        // The service is looked up once here and kept for every later load.
        this.subscriptionService = Locator.from(context).locate(SubscriptionService.class);
    }

    @Override
    public void loadSubscriptions() {
        List<SubscriptionItem> items = new ArrayList<>();
        // Each SubscriptionData is wrapped in a SubscriptionInfoImpl, and the item only forwards
        // title, price and period to it; with no subscriptions the view still gets an empty list.
        for (final SubscriptionData data : subscriptionService.getSubscriptions()) {
            final SubscriptionInfoImpl info = new SubscriptionInfoImpl(data);
            items.add(new SubscriptionItem() {
                @Override
                public String getTitle() {
                    return info.getTitle();
                }

                @Override
                public String getPrice() {
                    return info.getPrice();
                }

                @Override
                public ru.pelraro.logic.subscription.SubscriptionPeriod getPeriod() {
                    return info.getPeriod();
                }
            });
        }
        view.showSubscriptions(items);
    }

    @Override
    public void onSubscriptionClicked(Activity activity, int position) {
        // The position does not pick a page: every row leads to the same store page.
        openStoreSubscriptions(activity);
    }

    /**
     * The app store's page where the user manages their subscriptions.
     */
    public static void openStoreSubscriptions(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.subscriptions_store_url))));
    }
}
