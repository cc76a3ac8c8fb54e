/*
 * Shows the set-PIN entry again after a failed confirmation, with the enter-PIN title and a
 * mismatch error. A PIN entered here follows SetPinFragment's path to a new confirmation.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import aol.mail.login.app.R;

public class SetPinConfirmErrorFragment extends SetPinFragment{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setTitle(R.string.enter_pin);
        setErrorText(R.string.error_pin_not_equals);
    }

    /**
     * The first PIN argument is not kept, so the user starts the whole entry over.
     */
    public static PinFragmentBase newInstance(PinCode firstPin) {
        return new SetPinConfirmErrorFragment();
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_CONFIRM_ERROR_FRAGMENT";
    }
}
