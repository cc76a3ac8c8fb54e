/*
 * Deletes one or more mail filters of an account while a progress dialog is shown. The account
 * name and the filter names go into the arguments. DeleteFilterEvent reads them back in access and
 * calls the data manager's deleteFilters with itself as callback. The handler from getCallHandler
 * turns the reply into a toast, a result code or an analytics event before dismissing. A reply
 * with no value means success, and a reply carrying text means failure.
 */
package ru.pelraro.ui.dialogs;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;

public class DeleteFilterProgress extends ProgressDialogFragment {

    public static DeleteFilterProgress newInstance(String accountName, String... names) {
        DeleteFilterProgress deleteFilterProgress = new DeleteFilterProgress();
        // names is a varargs array, so newInstance("acct") stores an empty array under "filters",
        // while newInstance("acct", "a", "b") stores two names.
        Bundle bundle = buildArguments(0, R.string.filter_deleting_progress, accountName, names);
        deleteFilterProgress.setArguments(bundle);
        return deleteFilterProgress;
    }

    protected static Bundle buildArguments(int code, int cancelMessage, String accountName, String... names) {
        Bundle bundle = createArguments(code, cancelMessage);
        bundle.putStringArray("filters", names);
        bundle.putString("account_name", accountName);
        return bundle;
    }

    @Override
    protected void startOperation() {
        dispatchEvent(new DeleteFilterEvent(this));
    }

    private void onFilterDeleted() {
        // The toast uses getActivity as its context, then -1, the value of Activity.RESULT_OK, is
        // sent to the caller.
        Toast.makeText(getActivity(), R.string.delete_filter_status_ok, Toast.LENGTH_SHORT).show();
        sendResultCode(-1);
    }

    @Analytics
    private void onDeleteError(String message) {
        Toast.makeText(getActivity(), R.string.delete_filter_status_error, Toast.LENGTH_SHORT).show();
        // Tracking happens only when the fragment is added. Otherwise an AnalyticsContext is
        // chosen and the check below drops the event.
        ContextWrapper analyticsProvider = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if (!(analyticsProvider instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsProvider).trackEvent("Settings_Filters_Error", params);
        }
    }

    private static class DeleteFilterEvent extends FragmentAccessEvent<DeleteFilterProgress, DataManager.TextCallback> {

        private static final long serialVersionUID = -5753297406902400706L;

        protected DeleteFilterEvent(DeleteFilterProgress owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            DeleteFilterProgress deleteFilterProgress = getOwnerOrThrow();
            Bundle bundle = deleteFilterProgress.getArguments();
            // Both keys must match those written in buildArguments. A missing array would reach
            // deleteFilters as null, because Bundle.getStringArray returns null for an absent key.
            getDataManagerOrThrow().deleteFilters(holder, this, bundle.getString("account_name"), bundle.getStringArray("filters"));
        }

        @Override
        public boolean onCancelled() {
            // getOwner is used, so a cancellation arriving after the dialog is gone is still
            // reported as handled by returning true.
            DeleteFilterProgress deleteFilterProgress = getOwner();
            if (deleteFilterProgress != null) {
                deleteFilterProgress.dismissAllowingStateLoss();
            }
            return true;
        }


        @Override
        protected void onAccess(@NonNull DeleteFilterProgress deleteFilterProgress) {
            super.onAccess(deleteFilterProgress);
            deleteFilterProgress.dismissAllowingStateLoss();
        }

        @Override
        public void onAccessDenied() {
            DeleteFilterProgress owner = getOwnerOrThrow();
            owner.dismissAllowingStateLoss();
        }

        @Override
        @NonNull
        protected DataManager.TextCallback getCallHandler(@NonNull final DeleteFilterProgress dialog) {
            return new DataManager.TextCallback() {
                @Override
                public void onEmpty() {
                    dialog.onFilterDeleted();
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onLoaded(String name) {
                    dialog.onDeleteError(name);
                    dialog.dismissAllowingStateLoss();
                }
            };
        }
    }
}
