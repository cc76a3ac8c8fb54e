/*
 * Starts with the subscription fragment in the layout's container and answers its host callbacks.
 * These swap the screen to the subscription list, open the store's subscription management, or
 * close the screen.
 */
package ru.pelraro.ui.settings;

import android.os.Bundle;

import aol.mail.login.app.R;

import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.settings.SubscriptionFragment;
import ru.pelraro.ui.fragments.settings.SubscriptionListFragment;
import ru.pelraro.ui.fragments.settings.SubscriptionListPresenter;

/**
 * The user's paid subscription; without one, the list of their subscriptions.
 */
public class SubscriptionActivity extends BaseMailActivity implements SubscriptionFragment.SubscriptionFragmentHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.subscription);
        setContentView(R.layout.subscription_activity);
        addFragment(R.id.fragment_container, new SubscriptionFragment());
    }

    @Override
    public void onAnotherSubscription() {
        // Replaces rather than adds, so the list takes the fragment's place.
        // commitAllowingStateLoss lets the swap run even after the state is saved, where a plain
        // commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SubscriptionListFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onManageSubscriptions() {
        SubscriptionListPresenter.openStoreSubscriptions(this);
    }

    @Override
    public void onClose() {
        finish();
    }
}
