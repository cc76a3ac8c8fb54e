/*
 * Shows every account of the app's type in a list and returns the tapped account's name and type
 * as the activity result. The account list and the adapter share one order, so a row's position is
 * also its index in the list.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.ui.fragments.adapter.AccountListAdapter;

/**
 * The screen that picks one of the app's accounts for the caller (as the system's account
 * chooser does): the caller gets the chosen account's name and type.
 */
public class AccountManagerPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_picker);
        // Fixed-size list read once in onCreate; accounts added while the screen is open do not
        // appear.
        final List<Account> accounts = Arrays.asList(AccountManager.get(this).getAccountsByType("aol.mail.login.app"));
        ListView list = findViewById(R.id.account_list);
        list.setAdapter(new AccountListAdapter(this, accounts));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Account account = accounts.get(position);
                // Uses the platform's standard account-name and account-type extra keys, so
                // callers can read the result as they would from the system chooser.
                setResult(RESULT_OK, new Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
                // Leaving with back instead leaves the activity's default cancelled result.
                finish();
            }
        });
    }
}
