package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import aol.mail.login.app.R;

import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * The PIN settings screen: a new PIN, entered twice, locks the app. Where the device has a
 * fingerprint, the user may choose to unlock with it too.
 */
public class SetPinActivity extends BasePinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FingerprintHelper.isFingerprintAvailable(this)) {
            final AccountManagerPinStorage pinManager = CommonDataManager.from(this).getPinManager();
            CheckBox useFingerprint = findViewById(R.id.pin_use_fingerprint);
            useFingerprint.setVisibility(View.VISIBLE);
            useFingerprint.setChecked(pinManager.isFingerprintEnabled());
            useFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pinManager.setFingerprintEnabled(isChecked);
                }
            });
        }
    }

    @Override
    protected PinFragmentBase createFirstStep() {
        return new SetPinFragment();
    }
}
