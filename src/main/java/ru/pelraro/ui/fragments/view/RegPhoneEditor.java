/*
 * Watches every edit and counts only the digits in the text, ignoring spaces, brackets, plus signs
 * and other formatting. It reports to the listener only when the count crosses into or out of the
 * 10 to 15 range.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import ru.pelraro.registration.ui.PhoneTextLengthChanged;
import ru.pelraro.widget.PhoneEditor;

/**
 * The phone field of the phone screens: it tells its listener when the typed number becomes whole
 * (10 to 15 digits, as an international number has) or stops being so.
 */
public class RegPhoneEditor extends PhoneEditor {

    private static final int MIN_DIGITS = 10;
    private static final int MAX_DIGITS = 15;

    private PhoneTextLengthChanged listener;
    /**
     * Starts false, which matches an empty field; the listener hears only changes, so one set
     * after text was typed is not told the current state.
     */
    private boolean valid;

    public RegPhoneEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "+1 (555) 123-4567" keeps 11 digits and is valid; deleting the last
                // digit leaves 10, still valid, so no call is made.
                int digits = s.toString().replaceAll("[^0-9]", "").length();
                boolean nowValid = digits >= MIN_DIGITS && digits <= MAX_DIGITS;
                if (nowValid != valid) {
                    valid = nowValid;
                    if (listener != null) {
                        listener.onPhoneValidationChanged(valid);
                    }
                }
            }
        });
    }

    public void setPhoneTextLengthChangedListener(PhoneTextLengthChanged listener) {
        this.listener = listener;
    }
}
