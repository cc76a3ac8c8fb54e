/*
 * newInstance adds the account name and filter ids to the confirm arguments, and setRequestTarget
 * records who should hear the outcome. onConfirm hands both values and that target to
 * DeleteFilterProgress, which does the deleting and reports.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import aol.mail.login.app.R;

import ru.pelraro.ui.RequestCode;

/**
 * Asks whether to delete the filters; on OK the filters are deleted behind a progress dialog,
 * which tells the requesting fragment RESULT_OK once they are gone.
 */
public class DeleteFilterDialog extends ConfirmDialogFragment {

    public static DeleteFilterDialog newInstance(String accountName, String[] filterIds) {
        DeleteFilterDialog dialog = new DeleteFilterDialog();
        Bundle args = ConfirmDialogFragment.builder()
                .title(R.string.delete_filter)
                .message(R.string.delete_filter_message)
                .build();
        args.putString("account_name", accountName);
        args.putStringArray("filters", filterIds);
        dialog.setArguments(args);
        return dialog;
    }

    public void setRequestTarget(Fragment target, RequestCode requestCode) {
        setResultTarget(target, requestCode);
    }

    @Override
    protected void onConfirm() {
        DeleteFilterProgress progress = DeleteFilterProgress.newInstance(getArguments().getString("account_name"),
                getArguments().getStringArray("filters"));
        // The progress dialog takes over this dialog's target and code, so RESULT_OK reaches the
        // original requester rather than this dialog.
        progress.setTargetFragment(getTargetFragment(), getTargetRequestCode());
        getFragmentManager().beginTransaction().add(progress, "DeleteFilterProgress").commitAllowingStateLoss();
    }

    @Override
    public boolean shouldShowCheckBox() {
        // The confirm dialog's check box is not shown for filter deletion.
        return false;
    }
}
