/*
 * Guards an activity with the PIN screen. verifyAccess asks the data manager whether access is
 * allowed; on AccessibilityException it starts PinValidateActivity for a result.
 * handleActivityResult then closes the task on cancel. When access is granted with the special
 * result code, it instead resets the session, clears the PIN and restarts from the splash screen.
 * The waitingForAuth flag is saved by saveState and restored by the constructor, which stops a
 * recreated activity from launching a second PIN screen.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.RequestCode;

public class PinValidationHelper {

    private static final String PIN_WAITING_AUTH_EXTRA = "extra_pin_waiting_auth";
    /**
     * Result code a PIN screen returns to mean access was granted.
     */
    static final int RESULT_ACCESS_TO_APP_GRANTED = 7629;

    private boolean waitingForAuth;
    private Activity activity;

    public PinValidationHelper(Activity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
        if (savedInstanceState != null) {
            waitingForAuth = savedInstanceState.getBoolean(PIN_WAITING_AUTH_EXTRA, false);
        }
    }

    /**
     * Returns true when the request code belongs to a PIN validation, so the caller knows the
     * result was consumed. Only VALIDATE_PIN clears waitingForAuth, and result codes other than
     * the two checked do nothing beyond returning true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode) {
        switch (RequestCode.from(requestCode)) {
            case VALIDATE_PIN:
                waitingForAuth = false;
                if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling validation starts ClearTaskActivity in a new task that clears the
                    // current one, then finishes this activity.
                    openClearTask();
                    activity.finish();
                } else if (resultCode == RESULT_ACCESS_TO_APP_GRANTED) {
                        finishWithSuccess();
                }
                return true;
            case VALIDATE_PIN_BEFORE_ENTER_SETTINGS:
                if (resultCode == RESULT_ACCESS_TO_APP_GRANTED) {
                    finishWithSuccess();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Clears the session and the stored PIN first, then starts the splash screen in a new task
     * that replaces the current one.
     */
    private void finishWithSuccess() {
        clearSession();
        restartApp();
        activity.finish();
    }

    private void restartApp() {
        Intent splashScreen = SplashScreenActivity.createIntent(activity);
        splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(splashScreen);
    }

    public void verifyAccess() {
        try {
            CommonDataManager.from(activity).verifyAccess();
        } catch (AccessibilityException e){
            // Only the first failure launches the PIN screen; later calls while a request is
            // pending do nothing.
            if (!waitingForAuth) {
                waitingForAuth = true;
                requestPin();
            }
        }
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(PIN_WAITING_AUTH_EXTRA, waitingForAuth);
    }

    private void requestPin() {
        Intent pinValidateIntent = new Intent(activity, PinValidateActivity.class);
        activity.startActivityForResult(pinValidateIntent, RequestCode.VALIDATE_PIN.id());
    }

    private void clearSession() {
        DataManager manager = CommonDataManager.from(activity);
        manager.resetSession();
        manager.getPinManager().clearPin();
    }

    private void openClearTask() {
        Intent clearTaskIntent = new Intent(activity, ClearTaskActivity.class);
        clearTaskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        clearTaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(clearTaskIntent);
    }
}
