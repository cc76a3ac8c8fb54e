/*
 * Confirmation dialog for ending a profile's sessions. newInstance puts the profile into the
 * argument bundle built for the title and message. On confirm, the profile is returned to the
 * target fragment through onActivityResult with RESULT_OK. With no target fragment, confirming
 * sends nothing.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import aol.mail.login.app.R;

import ru.pelraro.ui.dialogs.ConfirmDialogFragment;

public class TerminateSessionsDialog extends ConfirmDialogFragment {

    public static TerminateSessionsDialog newInstance(String profile) {
        TerminateSessionsDialog dialog = new TerminateSessionsDialog();
        Bundle data = ConfirmDialogFragment.builder()
                .title(R.string.terminate_sessions)
                .message(R.string.terminate_sessions_message)
                .build();

        data.putString("EXTRA_PROFILE", profile);
        dialog.setArguments(data);

        return dialog;
    }

    @Override
    protected void onConfirm() {
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra("EXTRA_PROFILE",
                    getArguments().getString("EXTRA_PROFILE"));
            // Calls onActivityResult directly on the target, using the request code set together
            // with the target fragment.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public boolean shouldShowCheckBox() {
        // This dialog shows no checkbox.
        return false;
    }
}
