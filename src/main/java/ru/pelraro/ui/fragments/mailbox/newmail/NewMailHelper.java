package ru.pelraro.ui.fragments.mailbox.newmail;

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
     * Opens the mail editor with the address as the recipient.
     */
    public void writeTo(String address) {
        fragment.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }
}
