package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import aol.mail.login.app.R;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.MailboxHost;
import ru.pelraro.ui.fragments.settings.ChangePhoneFragment;
import ru.pelraro.ui.fragments.settings.ConfirmNewPhoneFragment;
import ru.pelraro.ui.fragments.settings.ConfirmPhoneFragment;

/**
 * The display name and phone number of an account (extra "account_login": its login), as kept in
 * the account's data; both can be changed. A phone change goes in steps in place of the phone
 * row: the old phone's code, the new phone, the new phone's code.
 */
public class AccountPhoneSettingsActivity extends BaseMailActivity implements MailboxHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_phone_settings);
        setContentView(R.layout.account_phone_settings);
        addFragment(R.id.fragment_container, AccountNameFragment.newInstance(getLogin()));
        addFragment(R.id.phone_container, AccountPhoneFragment.newInstance(getLogin()));
    }

    private String getLogin() {
        return getIntent().getStringExtra("account_login");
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

    /**
     * The server called the account's phone: its code confirms the owner first.
     */
    public void showConfirmOldPhone(String regToken, int codeLength, int waitSeconds) {
        showStep(new ConfirmPhoneFragment(), codeArguments(regToken, codeLength, waitSeconds, getPhone(this, getLogin())));
    }

    @Override
    public void onOldPhoneConfirmed(String checkToken) {
        Bundle args = new Bundle();
        args.putString("reg_token_check", checkToken);
        showStep(new ChangePhoneFragment(), args);
    }

    @Override
    public void showConfirmNewPhone(String checkToken, String regToken, int codeLength, int waitSeconds, String phone) {
        showStep(new ConfirmNewPhoneFragment(), codeArguments(regToken, codeLength, waitSeconds, phone));
    }

    @Override
    public void onNewPhoneConfirmed(String phone) {
        AccountManager.get(this).setUserData(new Account(getLogin(), getPackageName()), "phone_number", phone);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Toast.makeText(this, R.string.phone_changed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttemptsExceeded() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private static Bundle codeArguments(String regToken, int codeLength, int waitSeconds, String phone) {
        Bundle args = new Bundle();
        args.putString("reg_token", regToken);
        args.putInt("code_length", codeLength);
        args.putInt("wait_seconds", waitSeconds);
        args.putString("phone", phone);
        return args;
    }

    private void showStep(Fragment step, Bundle args) {
        step.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.phone_container, step).addToBackStack(null).commit();
    }
}
