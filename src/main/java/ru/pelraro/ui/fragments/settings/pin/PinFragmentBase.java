/*
 * Base of the PIN steps: it inflates the shared layout and watches the field until it holds
 * pinLength characters, then clears the field and passes the digits to the subclass's
 * onPinEntered. Checking a PIN runs as an access event: checkPin shows the progress, CheckPinEvent
 * asks the data manager, and the answer comes back through onStatusChecked, which hides the
 * progress. The resource id of the error being shown is saved with the state and shown again after
 * recreation. A finished step either tells a PinValidateActivity host that access is granted or
 * ends any other host with RESULT_OK.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import aol.mail.login.app.R;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

/**
 * A step of entering a PIN: a title, a field that takes the PIN's digits (a complete PIN goes to
 * {@link #onPinEntered}), an error line and a progress. The steps replace each other in the host's
 * container, under their tags.
 */
public abstract class PinFragmentBase extends AbstractAccessFragment {

    static final String TIMER_PREFERENCES = "pin_enter_timer";

    private static final String EXTRA_ERROR_TEXT = "extra_error_text";

    private TextView titleView;
    private TextView errorView;
    private EditText pinView;
    private View progressView;
    /**
     * The PIN has four digits unless a subclass calls setPinLength, which also caps the field to
     * that many characters.
     */
    private int pinLength = 4;
    private int errorTextResId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pin_fragment, container, false);
        titleView = root.findViewById(R.id.pin_title);
        errorView = root.findViewById(R.id.pin_error);
        pinView = root.findViewById(R.id.pin_input);
        progressView = root.findViewById(R.id.pin_progress);
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example with pinLength 4: typing "1234" reaches length 4 on the last digit, so
                // "1234" is kept, the field is cleared and onPinEntered gets it. Clearing fires
                // this watcher again with length 0, which does not match, so the PIN is delivered
                // once.
                if (s.length() == pinLength) {
                    String pin = s.toString();
                    s.clear();
                    onPinEntered(new PinCode(pin));
                }
            }
        });
        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    /**
     * Shows again the error the step showed before it was recreated.
     */
    protected void onRestoreState(Bundle savedInstanceState) {
        // A missing key reads as 0, and 0 means no error was shown, so nothing is set.
        int errorText = savedInstanceState.getInt(EXTRA_ERROR_TEXT);
        if (errorText != 0) {
            setErrorText(errorText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // errorTextResId stays 0 until setErrorText is called, which is how onRestoreState tells
        // that no error was shown.
        outState.putInt(EXTRA_ERROR_TEXT, errorTextResId);
    }

    public abstract void onPinEntered(PinCode pin);

    public abstract String getFragmentTag();

    protected void setTitle(int textResId) {
        titleView.setText(textResId);
    }

    /**
     * The title shows the error instead.
     */
    protected void setErrorTitle(int textResId) {
        titleView.setText(textResId);
    }

    protected void setErrorText(int textResId) {
        // The id is remembered so that onSaveInstanceState can keep the error across recreation.
        errorTextResId = textResId;
        errorView.setText(textResId);
        errorView.setVisibility(View.VISIBLE);
    }

    protected void setPinLength(int length) {
        pinLength = length;
        pinView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
    }

    protected void setProgressVisible(boolean visible) {
        // Nothing happens while progressView is null, that is, before the view is created or when
        // the layout had no such view.
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The next step takes this one's place.
     */
    protected void replaceFragment(PinFragmentBase fragment) {
        // A detached step has no fragment manager, so the replacement is dropped. getId() is the
        // container this step sits in, and commitAllowingStateLoss lets the swap run even after
        // the host has saved its state, where a normal commit would throw.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .replace(getId(), fragment, fragment.getFragmentTag())
                    .commitAllowingStateLoss();
        }
    }

    protected void runAccessEvent(BaseAccessEvent event) {
        executeEvent(event);
    }

    /**
     * Checks the PIN against the stored one; the answer comes to {@link #onStatusChecked}.
     */
    protected void checkPin(PinCode pin) {
        setProgressVisible(true);
        runAccessEvent(new CheckPinEvent(this, pin));
    }

    protected void onStatusChecked(CheckPinStatus status) {
        // Subclasses that override this should call it, so the progress that checkPin showed gets
        // hidden.
        setProgressVisible(false);
    }

    protected void showCheckPinError() {
        setErrorText(R.string.error_pin_check);
    }

    /**
     * The step is done: the host goes on (validation grants access; a new PIN is set).
     */
    protected void finishWithSuccess() {
        Activity activity = getActivity();
        if (activity instanceof PinValidateActivity) {
            ((PinValidateActivity) activity).onAccessGranted();
        } else if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    PinOverflowListener getOverflowListener() {
        // The cast assumes the host activity implements PinOverflowListener; any other host throws
        // ClassCastException here.
        return (PinOverflowListener) getActivity();
    }

    /**
     * The preferences the lock-out timer is kept in.
     */
    protected String getPreferencesName() {
        return TIMER_PREFERENCES;
    }

    private static class CheckPinEvent extends FragmentAccessEvent<PinFragmentBase, DataManager.PinStatusCallback> {

        private static final long serialVersionUID = 6163904561722385718L;

        private final PinCode pin;

        CheckPinEvent(PinFragmentBase fragment, PinCode pin) {
            super(fragment);
            this.pin = pin;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The event passes itself to the data manager's checkPin along with the entered PIN.
            getDataManagerOrThrow().checkPin(pin, this);
        }

        @NonNull
        @Override
        protected DataManager.PinStatusCallback getCallHandler(@NonNull final PinFragmentBase fragment) {
            // The status is forwarded into onStatusChecked of the fragment passed in.
            return new DataManager.PinStatusCallback() {
                @Override
                public void onStatus(CheckPinStatus status) {
                    fragment.onStatusChecked(status);
                }
            };
        }
    }
}
