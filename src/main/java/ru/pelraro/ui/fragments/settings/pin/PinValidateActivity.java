package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.PinAccess;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;

/**
 * Lets the user into the app with the PIN (or a fingerprint, where enabled): the app's data opens
 * and it answers RESULT_OK then, and RESULT_CANCELED when the user leaves. While the entry is
 * locked out, the user may log out instead.
 */
public class PinValidateActivity extends BasePinActivity implements PinOverflowListener, FingerprintStateListener {

    private final FingerprintController fingerprintController = new FingerprintController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintController.setFingerprintView(getWindow().getDecorView());
        fingerprintController.setCallback(this);
    }

    @Override
    protected PinFragmentBase createFirstStep() {
        return ValidatePinFragment.newInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CommonDataManager.from(this).getPinManager().isFingerprintEnabled()) {
            fingerprintController.startAuthentication(this);
        }
    }

    /**
     * The PIN is entered here: this screen asks for no other.
     */
    @Override
    protected void verifyPinAccess() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        fingerprintController.stopListening();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fingerprintController.onRequestPermissionsResult(this, RequestCode.from(requestCode), permissions, grantResults);
    }

    void onAccessGranted() {
        PinAccess.onPinEntered(this);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onOverflowStateChanged(boolean isOnOverflowState) {
        if (isOnOverflowState) {
            fingerprintController.stopListening();
        }
    }

    /**
     * Logs the current account out and answers RESULT_ACCESS_TO_APP_GRANTED: the caller clears the
     * PIN and starts the app again at the splash screen, with the other account; the last account
     * is answered for once it is out (the logout tells only of that), so the splash screen then
     * opens the login.
     */
    @Override
    public void onLogoutRequested() {
        boolean otherAccounts = CommonDataManager.from(this).getAllProfiles().size() > 1;
        CommonDataManager.from(this).logoutCurrent(new DataManager.LogoutCallback() {
            @Override
            public void onLogout(MailboxProfile profile) {
                setResult(PinValidationHelper.RESULT_ACCESS_TO_APP_GRANTED);
                finish();
            }
        });
        if (otherAccounts) {
            setResult(PinValidationHelper.RESULT_ACCESS_TO_APP_GRANTED);
            finish();
        }
    }

    @Override
    public void onFingerprintRecognized() {
        onAccessGranted();
    }

    @Override
    public void onFingerprintFailed() {
        fingerprintController.showSnackbar(this, getString(aol.mail.login.app.R.string.error_incorrect_pin));
    }

    @Override
    public void onFingerprintLockout() {
        fingerprintController.showTooManyAttempts(this);
    }
}
