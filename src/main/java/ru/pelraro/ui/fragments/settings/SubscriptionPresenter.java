/*
 * Presenter for the single-subscription screen. It finds SubscriptionService through the Locator.
 * On load it shows the active subscription, or tells the view there is none. Each button tap
 * becomes a direct navigation call on the view.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;

import ru.pelraro.logic.subscription.SubscriptionData;
import ru.pelraro.logic.subscription.SubscriptionInfoImpl;
import ru.pelraro.logic.subscription.SubscriptionService;
import ru.pelraro.utils.Locator;

public class SubscriptionPresenter implements SubscriptionContract {

    private final SubscriptionView view;
    private final SubscriptionService subscriptionService;

    public SubscriptionPresenter(Context context, SubscriptionView view) {
        this.view = view;
        this.subscriptionService = Locator.from(context).locate(SubscriptionService.class);
    }

    @Override
    public void loadSubscription() {
        SubscriptionData subscription = subscriptionService.getActiveSubscription();
        if (subscription != null) {
            // The other-subscription button is offered only when the service reports at least one
            // other subscription.
            boolean showAnother = !subscriptionService.getOtherSubscriptions().isEmpty();
            view.showSubscription(new SubscriptionInfoImpl(subscription), showAnother);
        } else {
            view.onNoSubscription();
        }
    }

    @Override
    public void onAnotherSubscriptionClicked() {
        view.onSettings();
    }

    @Override
    public void onSettingsClicked() {
        view.onClose();
    }
}
