package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Results come to {@link #onRequestResult} under their request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    /**
     * The result of a screen or dialog this fragment opened; a fragment that waits for one
     * overrides it.
     */
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
    }
}
