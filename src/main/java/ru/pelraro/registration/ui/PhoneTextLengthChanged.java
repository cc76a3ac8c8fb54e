package ru.pelraro.registration.ui;

/**
 * Told when the phone typed in a phone editor becomes a whole number or stops being one.
 */
public interface PhoneTextLengthChanged {

    void onPhoneValidationChanged(boolean isValid);
}
