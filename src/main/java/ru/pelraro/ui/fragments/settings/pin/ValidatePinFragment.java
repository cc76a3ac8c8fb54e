package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import aol.mail.login.app.R;

import ru.pelraro.util.reporter.ErrorReporter2;

/**
 * Asks for the PIN to let the user in. A wrong one counts: the error step follows, and the fourth
 * wrong one in a row locks the entry for a while.
 */
public class ValidatePinFragment extends PinFragmentBase {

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
        setTitle(R.string.enter_pin);
        setPinLength(4);
        getOverflowListener().onOverflowStateChanged(false);
    }

    @Override
    public void onPinEntered(PinCode enteredPin) {
        checkPin(enteredPin);
    }

    @Override
    protected void onStatusChecked(CheckPinStatus status) {
        super.onStatusChecked(status);
        if (status == CheckPinStatus.VALID) {
            finishWithSuccess();
        } else if (status == CheckPinStatus.ERROR) {
            showCheckPinError();
        } else {
            ErrorReporter2.from(getContext()).reportError();
            replaceFragment(ValidatePinErrorFragment.newInstance(enterCount + 1));
        }
    }

    /**
     * The first step of the validation: the lock-out, while its time runs, else the PIN entry.
     */
    public static PinFragmentBase newInstance(Context context) {
        return newInstance(context, 0);
    }

    public static PinFragmentBase newInstance(Context context, int enterCount) {
        if (ValidatePinOverflowErrorFragment.isTimerRunning(context, TIMER_PREFERENCES)) {
            return ValidatePinOverflowErrorFragment.newInstance();
        }
        PinFragmentBase fragment = new ValidatePinFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ENTER_COUNT, enterCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_FRAGMENT";
    }
}
