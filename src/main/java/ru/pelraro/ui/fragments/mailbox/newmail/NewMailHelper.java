package ru.pelraro.ui.fragments.mailbox.newmail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Starts writing a new mail from a fragment's screen.
 */
public class NewMailHelper {

    private final Fragment fragment;

    public NewMailHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the mail editor with the address as the recipient; on a screen started to pick an
     * address, hands the address back instead ("contact_email").
     */
    public void writeTo(String address) {
        Activity activity = fragment.getActivity();
        if (activity != null && activity.getCallingActivity() != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("contact_email", address));
            activity.finish();
            return;
        }
        fragment.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }
}
