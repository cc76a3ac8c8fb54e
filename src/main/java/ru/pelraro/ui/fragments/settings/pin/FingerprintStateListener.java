/*
 * Receives fingerprint outcomes forwarded by FingerprintAuthCallback.
 */
package ru.pelraro.ui.fragments.settings.pin;

public interface FingerprintStateListener {
    void onFingerprintRecognized();

    void onFingerprintFailed();

    void onFingerprintLockout();
}
