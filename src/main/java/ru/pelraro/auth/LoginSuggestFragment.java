/*
 * Shows the first suggested account name in a text view and, on a click, opens the platform's
 * account chooser for the configured account types. The chosen name comes back through
 * onActivityResult and is handed to the host activity as a login intent. Settings come from
 * setSettings or, if still null when the fragment attaches, from a Host context. Suggestions
 * arrive through setSuggests, and showSuggests runs both there and in onCreateView, so whichever
 * of the list and the view comes second puts the text on screen and tells a Listener activity.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;

/**
 * Suggests signing in with an account that is on the device already (of the types and domains
 * the settings suggest): a click lets the user pick one, and the login screen opens with its name.
 */
public class LoginSuggestFragment extends Fragment {

    /**
     * Marks results of the chooser started in chooseAccount. onActivityResult and isOwnRequestCode
     * both compare against it, so a host can tell this fragment's result apart from its own.
     */
    private static final int REQUEST_CODE_CHOOSE_ACCOUNT = 7301;

    /**
     * Final and cleared in place by setSuggests, so it holds only the latest names. It is filled
     * even before a view exists, so onCreateView can show it later.
     */
    private final ArrayList<String> suggests = new ArrayList<>();
    /**
     * Null until onCreateView runs; showSuggests does nothing while it is null.
     */
    private TextView suggestView;
    private LoginSuggestSettings settings;

    /**
     * Implemented by the activity: it supplies the settings on attach and takes the login intent
     * built from the chosen account.
     */
    public interface Host extends LoginHost {
        LoginSuggestSettings getLoginSuggestSettings();
    }

    /**
     * An activity implementing this is called each time showSuggests puts a name on screen, which
     * can happen more than once, e.g. once per setSuggests call with a non-empty list.
     */
    public interface Listener {
        void onLoginSuggestShown();
    }

    /**
     * Which suggestions the configuration allows.
     */
    public interface LoginSuggestSettings {
        boolean isSmartLockEnabled();

        boolean isAccountManagerEnabled();

        List<String> getDomainsForSignInSuggests();

        List<String> getAccountManagerTypesForSignInSuggests();
    }

    /**
     * Lets the host route an activity result with this code to the fragment.
     */
    public static boolean isOwnRequestCode(int requestCode) {
        return requestCode == REQUEST_CODE_CHOOSE_ACCOUNT;
    }

    public void setSettings(LoginSuggestSettings settings) {
        this.settings = settings;
    }

    /**
     * The host's settings, taken again when the fragment is restored.
     */
    public LoginSuggestSettings getSettings() {
        return settings;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills in only settings that setSettings left null, so settings given explicitly win over
        // the host's. After a restore the field starts null, and the host supplies the settings
        // again.
        if (settings == null && context instanceof Host) {
            settings = ((Host) context).getLoginSuggestSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.login_suggest, container, false);
        suggestView = view.findViewById(R.id.suggest_text);
        suggestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAccount();
            }
        });
        // Shows names that arrived through setSuggests before the view existed.
        showSuggests();
        return view;
    }

    public void setSuggests(List<String> accountNames) {
        // Clearing first replaces the names instead of appending to them, e.g. calling with [a, b]
        // and then [c] leaves [c].
        suggests.clear();
        suggests.addAll(accountNames);
        showSuggests();
    }

    private void showSuggests() {
        // An empty list changes nothing: the old text stays and the listener is not called. Only
        // the first name is shown; the chooser lists the others.
        if (suggestView != null && !suggests.isEmpty()) {
            suggestView.setText(getString(R.string.login_suggest_text, suggests.get(0)));
            if (getActivity() instanceof Listener) {
                ((Listener) getActivity()).onLoginSuggestShown();
            }
        }
    }

    private void chooseAccount() {
        // The chooser is limited to the same account types the suggestions are drawn from.
        List<String> types = settings.getAccountManagerTypesForSignInSuggests();
        // With no selected account, allowed-account list, description, token type or extras, the
        // chooser lists every account of the given types.
        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                types.toArray(new String[0]), null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACCOUNT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent is ignored, and the result is used only when the activity is a
        // Host.
        if (requestCode == REQUEST_CODE_CHOOSE_ACCOUNT && data != null && getActivity() instanceof Host) {
            // The chosen account's name goes in as add_account_login, next to the service-type
            // extra, so the host can open the login screen with that name filled in.
            Intent login = new Intent()
                    .putExtra("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.GOOGLE.getService())
                    .putExtra("add_account_login", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            ((Host) getActivity()).handleLoginIntent(login);
        }
    }
}
