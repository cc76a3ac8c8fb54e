/*
 * SDK login activity that adds PIN protection and an account picker dialog listing stored
 * profiles. Configuration is initialized before the base `onCreate`. `PinValidationHelper` is
 * created afterwards, gets the first chance at activity results, and verifies access on every
 * resume. Resume and stop are reported to `BaseMailActivity`.
 */
package ru.pelraro.ui.auth;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.auth.AccountDialogFragment;
import ru.pelraro.auth.BaseSdkAuthActivity;
import ru.pelraro.config.init.ConfigInitializer;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.adapter.AccountListAdapter;
import ru.pelraro.ui.fragments.settings.pin.PinValidationHelper;

public class SdkAuthActivity extends BaseSdkAuthActivity {

    private PinValidationHelper pinSettingsHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must precede `super.onCreate`, which may already depend on configuration.
        ConfigInitializer.initialize(this);
        super.onCreate(savedInstanceState);
        // Built from `savedInstanceState`, so its state can be restored after recreation.
        pinSettingsHelper = new PinValidationHelper(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the PIN helper handles are not passed on to the base class.
        if (!pinSettingsHelper.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseMailActivity.onActivityResumed(this);
        // Access is checked after the resume is reported, on every return to the activity.
        pinSettingsHelper.verifyAccess();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseMailActivity.onActivityStopped(this);
    }

    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }

    @NonNull
    @Override
    protected DialogFragment createAccountDialog(List<Account> accounts) {
        // The list is copied into an `ArrayList` because `newInstance` accepts only that type.
        return AccountPickerDialog.newInstance(new ArrayList<>(accounts));
    }

    public static class AccountPickerDialog extends AccountDialogFragment {

        static AccountDialogFragment newInstance(ArrayList<Account> accounts) {
            AccountDialogFragment fragment = new AccountPickerDialog();
            fragment.setAccounts(accounts);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            AccountListAdapter adapter = new AccountListAdapter(getContext(), accounts);
            // Stored profiles are supplied so the adapter can show profile data next to each
            // account.
            adapter.setProfiles(CommonDataManager.from(getContext()).getAllProfiles());
            // The fragment itself receives the item click.
            builder.setAdapter(adapter, this);
            builder.setTitle(R.string.choose_account);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            // The dialog can be dismissed with back or by touching outside it.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
