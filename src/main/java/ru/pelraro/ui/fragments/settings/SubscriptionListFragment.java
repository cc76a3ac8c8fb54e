/*
 * Lists subscriptions. onCreateView attaches a ListView to a fixed adapter, passes each tapped
 * row's position to the presenter, then asks the presenter to load. The presenter answers through
 * showSubscriptions. An empty result shows a short toast and finishes the activity instead of
 * showing an empty list.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import aol.mail.login.app.R;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.SubscriptionListAdapter;
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment;

public class SubscriptionListFragment extends BaseMailboxFragment implements SubscriptionListContract.SubscriptionListView {

    private SubscriptionListContract presenter;
    /**
     * One adapter per fragment instance, created with the field, so it is reused if the view is
     * created again.
     */
    private final SubscriptionListAdapter adapter = new SubscriptionListAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SubscriptionListPresenter(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_list_fragment, null);
        ListView listView = (ListView) view.findViewById(R.id.subscription_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The presenter gets the activity together with the tapped position.
                presenter.onSubscriptionClicked(getActivity(), position);
            }
        });
        presenter.loadSubscriptions();
        return view;
    }

    @Override
    public void showSubscriptions(List<SubscriptionListContract.SubscriptionItem> subscriptions) {
        if (!subscriptions.isEmpty()) {
            adapter.setItems(subscriptions);
            // Needed after setItems so the ListView redraws with the new rows.
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), R.string.no_active_subscriptions, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }


}
