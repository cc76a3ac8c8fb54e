/*
 * Settings screen that lists the account's mail filters and lets the user open, add, edit or
 * delete them. onCreate reads the account name from the arguments and requests a contacts sync.
 * onCreateView wires the toolbar and adapter, then either shows the cached filters or shows a
 * progress dialog and starts a load. The adapter is refilled by the GetFiltersEvent callback and
 * by FiltersObserver, and both close the progress dialog. onResume also starts a refresh whose
 * handler is a NoOpCompletionListener. The observer is added in onCreateView and removed in
 * onDestroyView.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import aol.mail.login.app.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.NoOpCompletionListener;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.FilterActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.DeleteFilterDialog;
import ru.pelraro.ui.fragments.adapter.FiltersAdapter;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.uikit.dialog.LoadingDialog;

public class FiltersSettingsFragment extends BaseMailboxFragment {

	private Toolbar toolbar;

	private ListView filterList;
	private FiltersAdapter adapter;
	private View emptyView;

	private LoadingDialog progressDialog;
	private CommonDataManager dataManager;

    /**
     * Any change to the filters table reloads the adapter from the data manager's cached list.
     */
    private ResourceObserver filtersObserver = new FiltersObserver("vnd.android.cursor.dir/vnd.aol.mail.login.app.content.filters_table");

    /**
     * The adapter must tag the edit control with its Filter entity. The edit screen is found
     * through the action string and receives the filter id and account name.
     */
    private View.OnClickListener editFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ru.pelraro.data.entities.Filter filter = (ru.pelraro.data.entities.Filter) v.getTag();
            Intent intent = new Intent(getString(R.string.action_edit_filter));
            intent.putExtra("filter_id", filter.getId());
            intent.putExtra("account_name", accountName);
            startActivity(intent);
        }
    };

    /**
     * The click arrives on the whole row, so the Filter is read from the tag of its filter_info
     * child rather than from the row itself.
     */
    private View.OnClickListener openFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ru.pelraro.data.entities.Filter filter = (ru.pelraro.data.entities.Filter) v.findViewById(R.id.filter_info).getTag();
            openFilter(filter);
        }
    };

    /**
     * Asks for confirmation through DeleteFilterDialog with a one-element id array, and the answer
     * returns to onRequestResult under DELETE_FILTER. commitAllowingStateLoss lets the dialog be
     * added even after the activity has saved its state, at the cost of losing it if that state is
     * restored.
     */
    private View.OnClickListener deleteFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ru.pelraro.data.entities.Filter filter = (ru.pelraro.data.entities.Filter) v.getTag();
            DeleteFilterDialog dialog = DeleteFilterDialog.newInstance(
                    accountName,
                    new String[]{String.valueOf(filter.getId())});
            dialog.setRequestTarget(FiltersSettingsFragment.this, RequestCode.DELETE_FILTER);
            getFragmentManager().beginTransaction()
                    .add(
                            dialog,
                            "DeleteFilterDialog")
                    .commitAllowingStateLoss();
        }
    };

    /**
     * Set in onCreate from the arguments and sent with every intent this screen starts and with
     * loadFilters.
     */
    private String accountName;

	/**
	 * The account name travels in the arguments so it survives fragment recreation; onCreate reads
	 * it back under the same key.
	 */
	public static FiltersSettingsFragment newInstance(String accountName) {
		FiltersSettingsFragment fragment = new FiltersSettingsFragment();
		Bundle args = new Bundle();
		args.putString("account_name", accountName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle argument = getArguments();
		accountName = argument.getString("account_name");
		dataManager = CommonDataManager.from(getActivity());
		progressDialog = new LoadingDialog(getActivity());
		progressDialog.setMessage(getActivity().getString(R.string.progress_load_filters));
        requestContactsSync();
	}

    /**
     * Requests a manual, expedited sync of the contacts authority for the signed-in login. When
     * there is no profile, nothing is requested.
     */
    private void requestContactsSync() {
        MailboxProfile profile = dataManager.getMailboxContext().getProfile();
        if (profile != null) {
            Account account = new Account(profile.getLogin(), "aol.mail.login.app");
            Bundle contactsSyncParams = new Bundle();
            contactsSyncParams.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            contactsSyncParams.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            dataManager.requestSync(account, "aol.mail.login.app.contacts", contactsSyncParams);
        }
    }

    /**
     * Closes any open dialog and removes the observer, so later table changes do not touch the
     * destroyed list.
     */
    @Override
	public void onDestroyView() {
		super.onDestroyView();
        hideProgress();
        dataManager.removeObserver(filtersObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.filters_settings, null);

		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.filters);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.toolbar_action_new_filter) {
                    Intent intent = new Intent(getString(R.string.action_add_filter));
                    intent.putExtra("account_name", accountName);
                    startActivity(intent);
                    return true;
                }
				return false;
			}
		});
		toolbar.inflateMenu(R.menu.filters);

		filterList = (ListView) view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.empty);
		adapter = new FiltersAdapter(getActivity());
		// Thread display is read from the preferences of a profile built from the account name
		// alone.
		adapter.setThreadsEnabled(ThreadPreferenceActivity.isThreadsEnabled(getActivity(), new MailboxProfile(accountName)));
        adapter.setOnItemClickListener(openFilterClickListener);
		adapter.setOnEditClickListener(editFilterClickListener);
		adapter.setOnDeleteClickListener(deleteFilterClickListener);
		filterList.setAdapter(adapter);

        // An empty cache starts a load, and the progress dialog stays up until GetFiltersEvent or
        // the observer delivers filters and hides it. A non-empty cache is shown at once, without
        // the dialog.
        List<ru.pelraro.data.entities.Filter> cachedFilters = dataManager.getFilters(accountName);
        if (cachedFilters.size() == 0) {
			progressDialog.show();
			loadFilters(accountName);
		} else {
			adapter.setFilters(cachedFilters);
            updateEmptyView();
        }

        // Registered after the first fill, so later table changes replace the adapter contents.
        dataManager.addObserver(filtersObserver);
		return view;
	}

    /**
     * From its first call, the ListView shows emptyView whenever the adapter has no filters.
     */
    private void updateEmptyView() {
        filterList.setEmptyView(emptyView);
    }

    private void openFilter(ru.pelraro.data.entities.Filter filter) {
		Intent intent = new Intent(getActivity(), FilterActivity.class);
        intent.putExtra("filter_id", filter.getId());
        intent.putExtra("account_name", accountName);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so a refresh is requested even when the cache
		// was used. The event itself never touches the adapter.
		refreshFilters();
	}

	private void refreshFilters() {
        executeEvent(new RefreshFiltersEvent(this));
    }

	private void loadFilters(String accountName) {
        executeEvent(new GetFiltersEvent(this, accountName));
    }

	/**
	 * Can be called repeatedly; it dismisses only a dialog that is currently showing.
	 */
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

    /**
     * Only a confirmed deletion (RESULT_OK with DELETE_FILTER) reloads the list and records the
     * event; other results are ignored.
     */
    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.DELETE_FILTER) {
                trackFilterDeleted();
            }
        }
    }

    /**
     * Reloads the filters first, then sends Settings_Filters_Action with Action=Delete only while
     * the fragment is attached. When detached, the context is an AnalyticsContext and the
     * instanceof check skips the send.
     */
    @Analytics
    private void trackFilterDeleted() {
        loadFilters(accountName);
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Delete");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("Settings_Filters_Action", params);
        }
    }

    /**
     * The completion callback receives the owning fragment, fills its adapter, then attaches the
     * empty view and closes the progress dialog.
     */
    private static class GetFiltersEvent extends ru.pelraro.logic.content.GetFiltersEvent<FiltersSettingsFragment> {

        private static final long serialVersionUID = -546199459996981090L;

        protected GetFiltersEvent(FiltersSettingsFragment owner, String accountName) {
            super(owner, accountName);
        }

        @Override
        protected void onFiltersLoadingCompleted(@NonNull FiltersSettingsFragment owner, @NonNull List<ru.pelraro.data.entities.Filter> filters) {
            owner.adapter.setFilters(filters);
            owner.updateEmptyView();
            owner.hideProgress();
        }
    }

    /**
     * Reads the account name from the owner's arguments when it runs, instead of storing it in the
     * event.
     */
    private static class RefreshFiltersEvent extends FragmentAccessEvent<FiltersSettingsFragment, DataManager.CompletedCallback> {

        private static final long serialVersionUID = 8972854634705380026L;

        protected RefreshFiltersEvent(FiltersSettingsFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            Bundle args = getOwnerOrThrow().getArguments();
            DataManager dataManager = getDataManagerOrThrow();
            dataManager.refreshFilters(
                    accessCallBack,
                    args.getString("account_name"),
                    this);
        }

        @NonNull
        @Override
        protected DataManager.CompletedCallback getCallHandler(@NonNull FiltersSettingsFragment owner) {
            return new NoOpCompletionListener();
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }

    /**
     * An inner class so it can reach the adapter and account name. Both a change and an
     * invalidation re-read the cached filters, which also closes any progress dialog left from the
     * first load.
     */
    private class FiltersObserver extends ResourceObserver {

        public FiltersObserver(String... tables) {
            super(tables);
        }

        @Override
        public void onChanged() {
            adapter.setFilters(dataManager.getFilters(accountName));
            updateEmptyView();
            hideProgress();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    }
}
