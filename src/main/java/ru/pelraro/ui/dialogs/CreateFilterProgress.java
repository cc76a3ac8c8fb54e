/*
 * newInstance keeps the filter parameters and account name in the arguments, and the base class
 * calls startOperation once, which asks the data manager to create the filter. A bad server status
 * shows the error toast and closes the dialog without a result. A good status either ends at once
 * or, when apply-to folder ids are set, starts ApplyFilterEvent. That event reads the account name
 * and parameters back from its owner's arguments. Each of its listener's answers then ends through
 * onFilterCreated.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

/**
 * Progress dialog that adds a filter on the server and, when the form asks for it, applies it to
 * the mail already there. It tells the outcome by toast and returns RESULT_OK once the filter is
 * added.
 */
public class CreateFilterProgress extends ProgressDialogFragment {

    public static ProgressDialogFragment newInstance(FilterParameters parameters, String accountName) {
        CreateFilterProgress progress = new CreateFilterProgress();
        // Title 0 makes the base dialog show no title, only the creating message.
        Bundle args = createArguments(0, R.string.filter_creating_progress);
        args.putSerializable("filter_parameters", parameters);
        args.putString("account_name", accountName);
        progress.setArguments(args);
        return progress;
    }

    private FilterParameters getParameters() {
        return (FilterParameters) getArguments().getSerializable("filter_parameters");
    }

    @Override
    protected void startOperation() {
        getDataManager().createFilter(getParameters(), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (!ServerStatusChecker.statusOK(command.getResult())) {
                    onFilterNotCreated();
                } else if (getParameters().getApplyToFolderIds() != null) {
                    // The dialog stays up while the filter is applied; the event's listener closes
                    // it.
                    startEvent(new ApplyFilterEvent(CreateFilterProgress.this));
                } else {
                    onFilterCreated();
                }
            }
        });
    }

    private void onFilterCreated() {
        Toast.makeText(getActivity(), R.string.filter_added, Toast.LENGTH_SHORT).show();
        // The result goes out before the dismiss, the same order CompleteDialog.setResult uses.
        sendResultCode(Activity.RESULT_OK);
        dismissAllowingStateLoss();
    }

    private void onFilterNotCreated() {
        // No result on failure, so the target only ever receives RESULT_OK from this dialog.
        Toast.makeText(getActivity(), R.string.filter_add_error, Toast.LENGTH_SHORT).show();
        dismissAllowingStateLoss();
    }

    private static class ApplyFilterEvent extends FilterDialogFragmentAccessEvent<CreateFilterProgress, DataManager.ApplyFilterListener> {

        private static final long serialVersionUID = 1L;

        ApplyFilterEvent(CreateFilterProgress owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            CreateFilterProgress owner = getOwnerOrThrow();
            getDataManagerOrThrow().applyFilter(owner.getArguments().getString("account_name"), holder,
                    owner.getParameters(), this);
        }

        @NonNull
        @Override
        protected DataManager.ApplyFilterListener getCallHandler(@NonNull final CreateFilterProgress owner) {
            // The filter is added whether or not it could be applied to the mail already there.
            return new DataManager.ApplyFilterListener() {
                @Override
                public void onApplied(List<String> results) {
                    owner.onFilterCreated();
                }

                @Override
                public void onNothingApplied() {
                    owner.onFilterCreated();
                }

                @Override
                public void onError(List<String> results, String error) {
                    // The per-folder results and the error text are dropped; only the toast and
                    // RESULT_OK follow.
                    owner.onFilterCreated();
                }
            };
        }
    }
}
