/*
 * Base fragment for account screens inside a mailbox. It reads the account login from the hosting
 * activity's intent and the phone from the fragment arguments. It fills a header with the login
 * and with a name taken from AccountManager user data, and it loads an avatar. It also offers
 * helpers for network checks, error reporting with an analytics event, and a loading dialog. The
 * MailboxHost is kept from onAttach to onDetach, so getMailboxHost returns null outside that span.
 * Subclasses call showProgress and hideProgress in pairs, and progressDialog holds the open dialog
 * between the two calls.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aol.mail.login.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxHost;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.reporter.ErrorReporter2;
import ru.pelraro.utils.ActivityUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils2;
import ru.pelraro.widget.PhoneEditor;

public class AccountInfoFragment extends BaseMailboxFragment {
    protected LoadingDialog progressDialog;
    private DataManager dataManager;
    private MailboxHost mailboxHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = CommonDataManager.from(getActivity());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept only while the fragment is attached; onDetach clears it.
        mailboxHost = ActivityUtils.cast(activity, MailboxHost.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mailboxHost = null;
    }

    protected String getAccountLogin() {
        // The login comes from the activity's intent, while the phone comes from the fragment
        // arguments.
        return getActivity().getIntent().getStringExtra("account_login");
    }

    protected String getPhone() {
        return getArguments().getString("phone");
    }

    protected String getMaskedPhone() {
        // With no phone, the template from PhoneEditor is masked with its own full length as the
        // count. Otherwise the real phone is masked with a count of 4.
        if (TextUtils.isEmpty(getPhone())) {
            String phoneMask = PhoneEditor.getPhoneTemplate();
            return PhoneEditor.mask(phoneMask, phoneMask.length(), '*');
        }
        return PhoneEditor.mask(getPhone(), 4, '*');
    }

    protected void bindHeader(View root) {
        TextView view = (TextView) root.findViewById(R.id.account_email);
        view.setText(getAccountLogin());
        TextView name = (TextView) root.findViewById(R.id.account_name);
        // account_name is optional in the layout, so a screen without it still gets the email
        // line.
        if (name != null) {
            String firstName = getFullName(getAccountLogin());
            // getFullName returns an empty string when neither name part is stored, and that hides
            // the view.
            if (TextUtils.isEmpty(firstName)) {
                name.setVisibility(View.GONE);
            } else {
                name.setText(firstName);
                name.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins the first and last name with a space, then trims. For example, first "Ann" with no
     * last name gives "Ann " and then "Ann"; both missing gives " " and then "".
     */
    private String getFullName(String login) {
        Account account = new Account(login, "aol.mail.login.app");
        AccountManager am = AccountManager.get(getActivity().getApplicationContext());
        String firstName = am.getUserData(account, "account_key_first_name");
        String lastName = am.getUserData(account, "account_key_last_name");
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    protected void loadAvatar(View root) {
        AccountManager am = AccountManager.get(getActivity().getApplicationContext());
        String login = getAccountLogin();
        Account account = new Account(login, "aol.mail.login.app");
        // The first name goes to the avatar loader along with the image view and the login.
        String firstName = am.getUserData(account, "account_key_first_name");
        Locator.from(getActivity())
                .locate(AvatarLoader.class)
                .forLogin(login)
                .loadAvatar((ImageView) root.findViewById(R.id.account_avatar), firstName, getActivity());
    }

    /**
     * Returns true when a network is available. Otherwise it shows the given message as an error
     * and returns false, so the caller can stop.
     */
    protected boolean checkNetwork(int messageId) {
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
            return true;
        }
        ErrorReporter2.from(getContext()).builder().withTextRes(messageId).markError().show();
        return false;
    }

    protected void onRequestError(RequestError error) {
        reportError(error.getMessageResId(), error.getDescription());
    }

    @Analytics
    public void reportError(int messageId, String eventMessage) {
        ErrorReporter2.from(getContext()).builder().withTextRes(messageId).markError().show();
        // When the fragment is not added, an AnalyticsContext is used in place of the activity.
        // The instanceof check below then skips the analytics event, but the error message above
        // is still shown.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> param = new LinkedHashMap<>();
        // String.valueOf turns a null description into the text "null" instead of failing.
        param.put("Error", String.valueOf(eventMessage));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).sendEvent("PhoneNumber_Error", param);
        }
    }

    protected void showProgress() {
        final Activity activity = getActivity();
        // Replaces any earlier dialog reference, so hideProgress dismisses only the most recent
        // dialog.
        progressDialog = LoadingDialog.showLoading(activity, null, getString(R.string.loading));
        progressDialog.show();
    }

    protected void hideProgress() {
        // The null check lets hideProgress run when no dialog is open. Clearing the field makes a
        // second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void runAccessEvent(BaseAccessEvent event) {
        // Passes the event to the base fragment's executeEvent.
        executeEvent(event);
    }

    public MailboxHost getMailboxHost() {
        return mailboxHost;
    }
}
