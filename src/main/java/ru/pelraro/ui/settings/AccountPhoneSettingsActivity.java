package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import aol.mail.login.app.R;
import ru.pelraro.ui.BaseMailActivity;

/**
 * The display name and phone number of an account (extra "account": its login), as kept in the
 * account's data; the name can be changed.
 */
public class AccountPhoneSettingsActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_phone_settings);
        String phone = getPhone(this, getIntent().getStringExtra("account"));
        setContentView(R.layout.account_phone_settings);
        TextView view = findViewById(R.id.account_phone);
        view.setText(phone != null ? phone : getString(R.string.account_phone_none));
        addFragment(R.id.fragment_container, AccountNameFragment.newInstance(getIntent().getStringExtra("account")));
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
