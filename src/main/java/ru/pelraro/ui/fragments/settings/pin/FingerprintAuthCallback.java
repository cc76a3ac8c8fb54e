/*
 * Forwards fingerprint authentication results to an optional FingerprintStateListener. Success
 * maps to recognized, a failed match maps to failed, and the lockout error code maps to lockout.
 * Other error codes, and any callback that arrives while no listener is set, are dropped.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.annotation.SuppressLint;
import android.hardware.fingerprint.FingerprintManager;

@SuppressLint("NewApi")
class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

        /**
         * Set through FingerprintController.setCallback; may stay null.
         */
        private FingerprintStateListener listener;

        public FingerprintAuthCallback() {

        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            if (listener != null) {
                this.listener.onFingerprintRecognized();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (listener != null) {
                listener.onFingerprintFailed();
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            if (listener != null) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    listener.onFingerprintLockout();
                }
            }
        }

        public void setListener(FingerprintStateListener listener) {
            this.listener = listener;
        }
}
