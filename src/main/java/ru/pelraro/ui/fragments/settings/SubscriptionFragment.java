/*
 * Shows the active subscription. The presenter is built in onCreate, and onCreateView finds all
 * views before asking it to load, so showSubscription writes into views that are already bound.
 * Presenter callbacks for navigation reach the activity only if it implements
 * SubscriptionFragmentHost; otherwise they are ignored.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import aol.mail.login.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment;

public class SubscriptionFragment extends BaseMailboxFragment implements SubscriptionContract.SubscriptionView {

    private SubscriptionContract presenter;

    private TextView titleView;
    private TextView priceView;
    private TextView periodView;
    private Button anotherSubscriptionButton;
    private TextView descriptionView;
    private Button settingsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so it exists by the time onCreateView calls loadSubscription.
        presenter = new SubscriptionPresenter(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_fragment, null);
        titleView = (TextView) view.findViewById(ru.pelraro.libverify.R.id.title);
        priceView = (TextView) view.findViewById(R.id.price);
        periodView = (TextView) view.findViewById(R.id.purchase_period);
        anotherSubscriptionButton = (Button) view.findViewById(R.id.button_another_subscription);
        descriptionView = (TextView) view.findViewById(R.id.description);
        settingsButton = (Button) view.findViewById(R.id.button_subscriptions_settings);
        // Called after every view is found, because the presenter may call showSubscription before
        // this method returns.
        presenter.loadSubscription();
        return view;
    }

    @Override
    public void showSubscription(SubscriptionContract.SubscriptionInfo subscriptionInfo, boolean isShowAnother) {
        titleView.setText(subscriptionInfo.getTitle());
        String period = getString(subscriptionInfo.getPeriod().getResId());
        // Joins price and period text with a slash; for example, "4.99" and "month" give
        // "4.99/month".
        priceView.setText(String.format("%s/%s", subscriptionInfo.getPrice(), period));
        // The same formatted date fills both the paid-until line and the description.
        String paidUntil = formatDate(subscriptionInfo.getPaidUntilMillis());
        periodView.setText(getString(R.string.subscription_paid_to, paidUntil));
        descriptionView.setText(getString(R.string.subscription_description, paidUntil));
        // The other-subscription button is shown, and given its listener, only when the presenter
        // passes true.
        if (isShowAnother) {
            anotherSubscriptionButton.setVisibility(View.VISIBLE);
            anotherSubscriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onAnotherSubscriptionClicked();
                }
            });
        } else {
            anotherSubscriptionButton.setVisibility(View.GONE);
        }
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSettingsClicked();
            }
        });
    }

    private String formatDate(long timeMillis) {
        Date date = new Date(timeMillis);
        // Date.getYear counts years from 1900, so both sides use the same base. A date in the
        // current year uses "d MMMM"; any other year adds the year and uses the short month form,
        // "d MMM yyyy".
        boolean showYear = date.getYear() != new Date().getYear();
        String pattern = showYear ? "d MMM yyyy" : "d MMMM";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        // Removes every '.' from the formatted text, such as the periods some locales put after
        // short month names.
        return dateFormat.format(date).replace(".", "");
    }

    @Override
    public void onNoSubscription() {
        // With no active subscription, the host is sent to its onAnotherSubscription path.
        SubscriptionFragmentHost host = getSubscriptionHost();
        if (host != null) {
            host.onAnotherSubscription();
        }
    }

    @Override
    public void onSettings() {
        SubscriptionFragmentHost host = getSubscriptionHost();
        if (host != null) {
            host.onManageSubscriptions();
        }
    }

    @Override
    public void onClose() {
        SubscriptionFragmentHost host = getSubscriptionHost();
        if (host != null) {
            host.onClose();
        }
    }

    @Nullable
    private SubscriptionFragmentHost getSubscriptionHost() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SubscriptionFragmentHost) {
            return (SubscriptionFragmentHost) activity;
        }
        return null;
    }

    public interface SubscriptionFragmentHost {
        void onAnotherSubscription();

        void onManageSubscriptions();

        void onClose();
    }
}
