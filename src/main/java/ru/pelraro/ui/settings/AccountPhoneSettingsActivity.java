package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import aol.mail.login.app.R;

/**
 * The phone number of an account (extra "account": its login), as kept in the account's data.
 */
public class AccountPhoneSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_phone_settings);
        String phone = getPhone(this, getIntent().getStringExtra("account"));
        TextView view = new TextView(this);
        view.setText(phone != null ? phone : getString(R.string.account_phone_none));
        setContentView(view);
    }

    /**
     * @return the account's phone, or null when none is kept
     */
    public static String getPhone(Context context, String login) {
        if (login == null) {
            return null;
        }
        return AccountManager.get(context).getUserData(new Account(login, context.getPackageName()), "phone_number");
    }
}
