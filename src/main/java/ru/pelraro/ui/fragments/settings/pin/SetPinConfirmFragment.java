/*
 * Second step of setting a PIN: the first PIN arrives as a fragment argument, and the re-entered
 * PIN is compared with it. On a match, a SavePinEvent asks the data manager to reset the PIN, and
 * progress stays shown until the completion callback calls onPinSaved, which records the entry and
 * finishes. On a mismatch, an error is reported and SetPinConfirmErrorFragment replaces this
 * screen. The first PIN is also written to the saved state so that a recreated fragment still has
 * it.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import aol.mail.login.app.R;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.PinAccess;
import ru.pelraro.util.reporter.ErrorReporter2;

public class SetPinConfirmFragment extends PinFragmentBase {

    private static final String EXTRA_ENTERED_FIRST_PIN_CODE = "extra_entered_first_pin_code";

    private PinCode firstPin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments hold the first PIN set by newInstance; an empty string leaves firstPin
        // null.
        if (getArguments() != null) {
            String firstPinCode = getArguments().getString(EXTRA_ENTERED_FIRST_PIN_CODE);
            if (!TextUtils.isEmpty(firstPinCode)) {
                firstPin = new PinCode(firstPinCode);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setTitle(R.string.reenter_pin);
        setPinLength(4);
        restoreFirstPin(savedInstanceState);
    }

    /**
     * Runs after onCreate, so a PIN from the saved state replaces the one taken from the
     * arguments.
     */
    protected void restoreFirstPin(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String firstPinCode = savedInstanceState.getString(EXTRA_ENTERED_FIRST_PIN_CODE);
            firstPin = new PinCode(firstPinCode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_ENTERED_FIRST_PIN_CODE, firstPin.getPin());
    }

    @Override
    public void onPinEntered(PinCode enteredPin) {
        // Relies on firstPin having been set from the arguments or the saved state.
        if (firstPin.equals(enteredPin)) {
            savePin(enteredPin);
        }else {
            ErrorReporter2.from(getContext()).reportError();
            replaceFragment(SetPinConfirmErrorFragment.newInstance(firstPin));
        }
    }

    private void savePin(PinCode pin) {
        // The progress indicator stays visible until the data manager's completion callback
        // reaches onPinSaved.
        runAccessEvent(new SavePinEvent(this, pin));
        setProgressVisible(true);
    }

    private void onPinSaved() {
        setProgressVisible(false);
        // The PIN just confirmed counts as entered until the app is left.
        PinAccess.onPinEntered(getContext());
        finishWithSuccess();
    }

    public static PinFragmentBase newInstance(PinCode enteredPin) {
        PinFragmentBase fragmentBase = new SetPinConfirmFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ENTERED_FIRST_PIN_CODE, enteredPin.getPin());
        fragmentBase.setArguments(args);
        return fragmentBase;
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_CONFIRM_FRAGMENT";
    }

    /**
     * Access event that carries the PIN. access passes the PIN and this event to
     * DataManager.resetPin, and getCallHandler maps completion to onPinSaved on the fragment
     * passed in.
     */
    private static class SavePinEvent extends FragmentAccessEvent<SetPinConfirmFragment, DataManager.CompletedCallback> {

        private static final long serialVersionUID = 343423575267236653L;

        private final PinCode mPin;

        protected SavePinEvent(SetPinConfirmFragment fragment, PinCode pin) {
            super(fragment);
            mPin = pin;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().resetPin(mPin, this);
        }

        @NonNull
        @Override
        protected DataManager.CompletedCallback getCallHandler(@NonNull SetPinConfirmFragment fragment) {
            return new DataManager.CompletedCallback() {
                @Override
                public void onCompleted() {
                    fragment.onPinSaved();
                }
            };
        }
    }
}
