package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Lets another app sign in with an account of this app: the user chooses one of the accounts on
 * the device (signing one in first when there is none), and the caller gets its name and type;
 * RESULT_CANCELED when the user chooses none.
 */
public abstract class BaseSdkAuthActivity extends AppCompatActivity {

    private static final String ACCOUNT_DIALOG_TAG = "account_dialog";
    private static final int REQUEST_CODE_LOGIN = 3465;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            chooseAccount();
        }
    }

    private void chooseAccount() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("aol.mail.login.app");
        if (accounts.length == 0) {
            startActivityForResult(LoginActivity.buildLoginIntent(null, getPackageName()), REQUEST_CODE_LOGIN);
        } else {
            createAccountDialog(Arrays.asList(accounts)).show(getSupportFragmentManager(), ACCOUNT_DIALOG_TAG);
        }
    }

    @NonNull
    protected abstract DialogFragment createAccountDialog(List<Account> accounts);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                chooseAccount();
            } else {
                onAccountChoiceCancelled();
            }
        }
    }

    public void onAccountChosen(Account account) {
        Intent result = new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setResult(RESULT_OK, result);
        finish();
    }

    public void onAccountChoiceCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
