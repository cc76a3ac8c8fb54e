/*
 * A progress dialog that saves changes to an existing mail filter. newInstance stores the account,
 * the parameters and the filter id in the arguments. startOperation starts an UpdateFilterEvent,
 * whose access reads them back and asks DataManager to apply the filter. On both success and
 * failure the callback dismisses the dialog and toasts any servers reported as unprocessed.
 * Success then sends RESULT_OK with the updated filter id, while failure shows an error toast and,
 * when the fragment is attached, sends an analytics event.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import aol.mail.login.app.R;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.utils.text.ListFormatter;

public class UpdateFilterProgress extends ProgressDialogFragment {

	private static class UpdateFilterEvent extends FilterDialogFragmentAccessEvent<UpdateFilterProgress, DataManager.FilterActionCallback> {

		private static final long serialVersionUID = 3356667228099994405L;

		protected UpdateFilterEvent(UpdateFilterProgress dialog) {
			super(dialog);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			// All inputs come from the owner dialog's arguments rather than from fields of the
			// event.
			Bundle args = getOwnerOrThrow().getArguments();
			FilterParameters parameters = (FilterParameters) args.getSerializable("filter_parameters");
			String accountName = args.getString("account_name");
			String filterId = args.getString("filter_id");
			// The event itself is passed as the callback argument.
			getDataManagerOrThrow().applyFilter(accountName, accessCallBackHolder, parameters, filterId, this);
		}

		@NonNull
		@Override
		protected DataManager.FilterActionCallback getCallHandler(@NonNull final UpdateFilterProgress progress) {
			return new DataManager.FilterActionCallback() {

				@Override
				public void onApplied(List<String> unprocessedServers, String filterId) {
					// Both outcomes first dismiss and report unprocessed servers, then take their
					// own path.
					dismissAndNotify(unprocessedServers);
					progress.onFilterUpdated(filterId);
				}

				@Override
				public void onFailed(List<String> unprocessedServers, String filterId) {
					dismissAndNotify(unprocessedServers);
					progress.onFilterUpdateError(filterId);
				}

				private void dismissAndNotify(List<String> unprocessedServers) {
					progress.dismissAllowingStateLoss();
					progress.showAlreadyExistError(unprocessedServers);
				}

			};
		}

	}

	public static ProgressDialogFragment newInstance(String accountName, FilterParameters parameters, String filterId) {
		ProgressDialogFragment progress = new UpdateFilterProgress();
		Bundle args = createArguments(0, R.string.filter_saving_progress);
		args.putSerializable("filter_parameters", parameters);
		args.putString("account_name", accountName);
		args.putString("filter_id", filterId);
		progress.setArguments(args);
		return progress;
	}

	@Override
	protected void startOperation() {
		startEvent(new UpdateFilterEvent(this));
	}

	private void showAlreadyExistError(List<String> unprocessedServers) {
		// A null or empty list shows no toast. For two servers, the plural template for 2 is
		// filled with their names joined by ListFormatter.
		if(unprocessedServers != null && unprocessedServers.size() > 0) {
			final String errorMessageTemplate = getResources().getQuantityString(R.plurals.filterAlreadyExist, unprocessedServers.size());
			Toast.makeText(getActivity(), String.format(errorMessageTemplate, ListFormatter.join(unprocessedServers)), Toast.LENGTH_LONG).show();
		}
	}

	private void onFilterUpdated(String updatedFilterId) {
		Toast.makeText(getActivity(), R.string.filter_has_been_changed, Toast.LENGTH_LONG).show();
		Intent data = new Intent();
		data.putExtra("updated_filter_id", updatedFilterId);
		// The result carries the id returned by the callback under "updated_filter_id".
		sendResult(Activity.RESULT_OK, data);
	}

	@Analytics
	private void onFilterUpdateError(String errorMessage) {
		Toast.makeText(getActivity(), R.string.unable_to_change_filter, Toast.LENGTH_LONG).show();
		// When the fragment is not added, the AnalyticsContext branch makes the check below skip
		// sending, so analytics go out only while attached; the toast is shown in both cases.
		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
		Map<String,String> params = new LinkedHashMap<>();
		// onFailed passes the filter id here. String.valueOf turns a null id into "null" instead
		// of failing.
		params.put("Error", String.valueOf(errorMessage));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsTracker.from(context).sendEvent("Settings_Filters_Error", params);
		}
	}

}
