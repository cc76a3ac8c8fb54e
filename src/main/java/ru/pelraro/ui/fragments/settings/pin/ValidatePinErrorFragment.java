/*
 * Shown after a wrong PIN: it checks each new entry and counts failures, carrying the count
 * through the arguments and the saved state. A valid PIN finishes with success, and a check error
 * shows an error. A wrong PIN either returns to ValidatePinFragment with the new count or, on the
 * fourth failure, starts the lockout timer and moves to ValidatePinOverflowErrorFragment.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import aol.mail.login.app.R;

import ru.pelraro.util.reporter.ErrorReporter2;

public class ValidatePinErrorFragment extends PinFragmentBase {
    private static final String EXTRA_ENTER_COUNT = "extra_enter_count";

    private int enterCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            enterCount = getArguments().getInt(EXTRA_ENTER_COUNT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setErrorTitle(R.string.error_incorrect_pin);
        // Tells the host that the screen is in the overflow state.
        getOverflowListener().onOverflowStateChanged(true);
        if (savedInstanceState != null) {
            enterCount = savedInstanceState.getInt(EXTRA_ENTER_COUNT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_ENTER_COUNT, enterCount);
    }

    @Override
    public void onPinEntered(PinCode enteredPin) {
        checkPin(enteredPin);
    }

    @Override
    protected void onStatusChecked(CheckPinStatus status) {
        super.onStatusChecked(status);
        if (status.equals(CheckPinStatus.VALID)) {
            finishWithSuccess();
        } else if (status.equals(CheckPinStatus.ERROR)) {
            showCheckPinError();
        } else {
            // Arriving with a count of 3, one more wrong PIN makes 4 and triggers the lockout;
            // arriving with 1, it becomes 2 and the validate screen is shown again. Only a count
            // of exactly 4 triggers the lockout.
            enterCount++;
            if (enterCount == 4) {
                // startTimer stores the not-running flag, so the lockout fragment begins a full
                // 30-second countdown in onResume.
                ValidatePinOverflowErrorFragment.startTimer(getContext(), getPreferencesName());
                ErrorReporter2.from(getContext()).reportError();
                replaceFragment(ValidatePinOverflowErrorFragment.newInstance());
            } else {
                ErrorReporter2.from(getContext()).reportError();
                replaceFragment(ValidatePinFragment.newInstance(getContext(), enterCount));
            }
        }

    }

    protected static PinFragmentBase newInstance(int enterCount) {
        PinFragmentBase pinFragmentBase = new ValidatePinErrorFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ENTER_COUNT, enterCount);
        pinFragmentBase.setArguments(args);
        return pinFragmentBase;
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_ERROR_FRAGMENT";
    }
}
