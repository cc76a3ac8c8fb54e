/*
 * Wraps FingerprintManager with a static check for a usable sensor, plus start and stop calls that
 * share one CancellationSignal, so at most one listen is live at a time.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Listens to the device's fingerprint sensor, where the device has one with a fingerprint
 * enrolled.
 */
@SuppressLint({"NewApi", "MissingPermission"})
class FingerprintHelper {

    private CancellationSignal cancellationSignal;

    static boolean isFingerprintAvailable(Context context) {
        // FingerprintManager exists only from API 23 (M), so older devices report no sensor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    void startListening(Context context, FingerprintAuthCallback callback) {
        // Any listen already running is cancelled first. startListening makes no availability
        // check of its own, so it expects isFingerprintAvailable to have returned true.
        stopListening();
        cancellationSignal = new CancellationSignal();
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        manager.authenticate(null, cancellationSignal, 0, callback, null);
    }

    void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
