/*
 * First step of setting a PIN: asks for a new PIN of length 4 and passes it, unchecked, to
 * SetPinConfirmFragment, which replaces this screen.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import aol.mail.login.app.R;

public class SetPinFragment extends PinFragmentBase {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setTitle(R.string.enter_new_pin);
        setPinLength(4);
    }

    @Override
    public void onPinEntered(PinCode enteredPin) {
        replaceFragment(SetPinConfirmFragment.newInstance(enteredPin));
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_FRAGMENT";
    }
}
