package ru.pelraro.ui.dialogs;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

/**
 * Dialog whose result goes to a {@link ResultReceiver}.
 */
public abstract class ResultReceiverDialog extends DialogFragment {

    /**
     * Gets the results of dialogs, as an activity gets those of the activities it started.
     */
    public interface ResultReceiver {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
