/*
 * Drives fingerprint unlock on a screen. startAuthentication checks the permission and requests it
 * if missing; once it is granted, the fingerprint button is shown and FingerprintHelper starts
 * listening with a shared FingerprintAuthCallback. The outcome of a permission request comes back
 * through onRequestPermissionsResult, which resumes the same path. setFingerprintView must be
 * called before listening starts, because the button lookups go through that view.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.view.View;

import aol.mail.login.app.R;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;

public class FingerprintController {
    private FingerprintHelper helper;
    private FingerprintAuthCallback callback;
    private View fingerprintView;

    public FingerprintController() {
        helper = new FingerprintHelper();
        callback = new FingerprintAuthCallback();
    }

    /**
     * Only the fingerprint request code is handled, and only the first grant result is checked. A
     * denial leaves listening off.
     */
    public void onRequestPermissionsResult(Activity activity, RequestCode requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCode.GET_FINGERPRINT_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startListening(activity);
            }
        }
    }

    protected void showFingerprintButton(final Activity activity) {
        View fingerPrintButton = fingerprintView.findViewById(R.id.fingerprint_button);
        fingerPrintButton.setVisibility(View.VISIBLE);
        fingerPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSnackbar(activity, activity.getResources().getString(R.string.pin_fingerptint_sensor));
            }
        });
    }

    public void showTooManyAttempts(Activity activity) {
        // Hides the button after lockout so the user stops retrying, then shows the message.
        fingerprintView.findViewById(R.id.fingerprint_button).setVisibility(View.GONE);
        showSnackbar(activity, activity.getString(R.string.fingerprint_to_many_attempts));
    }

    public void showSnackbar(Activity activity, String error) {
        // The snackbar is anchored to the activity's content root view.
        Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), error,
                Snackbar.LENGTH_SHORT)
                .show();
    }

    public void startAuthentication(Activity activity) {
        if (Permission.USE_FINGERPRINT.isGranted(activity)) {
            startListening(activity);
        } else {
            Permission.USE_FINGERPRINT.request(activity, RequestCode.GET_FINGERPRINT_PERMISSION);
        }
    }

    private void startListening(Activity activity) {
        // When FingerprintHelper reports that fingerprint is unavailable, nothing happens: the
        // button keeps its layout state and no listening starts.
        if (FingerprintHelper.isFingerprintAvailable(activity)) {
            showFingerprintButton(activity);
            helper.startListening(activity, callback);
        }
    }

    public void stopListening() {
        helper.stopListening();
    }


	@TargetApi(23)
	public void setCallback(FingerprintStateListener listener) {
		this.callback.setListener(listener);
	}

	public void setFingerprintView(View fingerprintView) {
		this.fingerprintView = fingerprintView;
	}
}
