/*
 * Shows the mailbox profiles that pass isValid against the account store and lets the user
 * terminate the sessions of one of them. onCreate fetches the data manager and account store, and
 * onCreateView builds the list with a footer. A tap on a row opens a confirmation dialog, but only
 * when the network is available. The dialog reports back through onRequestResult, which starts a
 * TerminateSessionsAccessEvent, and that event's callback routes the outcome to
 * onTerminateSuccess, onNetworkError or onTerminateError. On success the list is rebuilt and the
 * account is added again through the application's account manager wrapper.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import aol.mail.login.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;
import ru.pelraro.ui.fragments.mailbox.SearchDialogOption;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.NetworkUtils2;

@LogConfig(logTag = "SecuritySettingsFragment", logLevel = Level.D)
public class SecuritySettingsFragment extends BaseMailboxFragment implements MailboxViewFragment {
    private static final Log log = Log.getLog(SecuritySettingsFragment.class);

    /**
     * Tag under which the confirmation dialog is added to the fragment manager; it is static, so
     * every instance shares it.
     */
    private static String terminateSessionsTag = "TERMINATE_SESSIONS_TAG";

    /**
     * Created in initAccountsList during onCreateView; updateList dereferences it, so it must not
     * run before the view is built.
     */
    private SessionsAdapter adapter;
    protected CommonDataManager dataManager;
    private AccountDataStore authenticator;
    /**
     * Fixed to SMS in onCreate; it supplies the permissions text for the footer and is handed to
     * the adapter.
     */
    private ChooseAccountActivity.VisibilityController visibilityController;
    /**
     * Created in onCreateView and used by onDialogOption, so dialog options can only be shown once
     * the view exists.
     */
    private SnackbarUpdater snackbarUpdater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Both must be set here, before onCreateView, because getValidAccounts uses them to fill
        // the list.
        dataManager = CommonDataManager.from(getActivity());
        authenticator = Authenticator.from(getContext());
        visibilityController = ChooseAccountActivity.VisibilityController.SMS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.security_settings_fragment, container, false);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.security);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        snackbarUpdater = new SnackbarUpdater(
                (ViewGroup) root.findViewById(R.id.coordinator_layout),
                inflater,
                getContext());

        ListView accountList = (ListView) root.findViewById(R.id.accounts_list);
        // The footer joins the tap-to-terminate hint and the permissions text with a blank line
        // between them.
        String footerText = getString(R.string.tap_to_terminate) + "\n\n" + visibilityController.getPermissionsStr(getActivity());
        int margin = getResources().getDimensionPixelSize(R.dimen.account_security_footer_margin);
        View footerView = ChooseAccountActivity.createFooterView(getActivity(), footerText, margin);
        initAccountsList(accountList, footerView);

        return root;
    }

    /**
     * Keeps only the profiles whose isValid check passes against the account store, in the order
     * the data manager returns them; when none pass the list is empty and only the footer shows.
     */
    private List<MailboxProfile> getValidAccounts() {
        List<MailboxProfile> accounts = new ArrayList<>();
        for (MailboxProfile profile : dataManager.getAllProfiles()) {
            if (profile.isValid(authenticator)) {
                accounts.add(profile);
            }
        }
        log.d("getValidAccounts() " + accounts);
        return accounts;
    }

    private void initAccountsList(ListView accountList, View footerView) {
        // A row tap checks connectivity first, so the confirmation dialog opens only when the
        // request can be sent; otherwise showNetworkUnavailable is called instead.
        adapter = new SessionsAdapter(getActivity(), getValidAccounts(), new SessionsAdapter.Callback() {
            @Override
            public void onSessionClick(MailboxProfile profile) {
                if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                    showTerminateDialog(profile.getLogin());
                } else {
                    showNetworkUnavailable(SecuritySettingsFragment.this);
                }
            }
        },visibilityController);
        // The footer is added before setAdapter because older platform versions reject
        // addFooterView once an adapter is set.
        accountList.addFooterView(footerView);
        accountList.setAdapter(adapter);
    }

    private void showTerminateDialog(String login) {
        log.d("terminateClicked " + login);
        TerminateSessionsDialog dialog = TerminateSessionsDialog.newInstance(login);
        // The result target makes the dialog answer through onRequestResult with
        // RequestCode.TERMINATE_SESSIONS.
        dialog.setResultTarget(this, RequestCode.TERMINATE_SESSIONS);
        dialog.show(getFragmentManager(), terminateSessionsTag);
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only a confirmed terminate request is acted on, with the login read from the
        // EXTRA_PROFILE extra; every request, handled or not, is still passed to the superclass
        // afterwards.
        if (requestCode == RequestCode.TERMINATE_SESSIONS && resultCode == Activity.RESULT_OK) {
            log.d("onActivityResult REQUEST_TERMINATE_SESSIONS ");
            String login = data.getStringExtra("EXTRA_PROFILE");
            terminateSessions(login);
        }
        super.onRequestResult(requestCode, resultCode, data);

    }

    @Analytics
    private void terminateSessions(final String login) {
        log.d("terminateSessions " + login);
        // The analytics event below is sent right away, before the request's outcome is known.
        // When the fragment is not added, the context becomes an AnalyticsContext and the
        // instanceof check skips sending.
        performAccessEvent(new TerminateSessionsAccessEvent(this, login));
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("Action", "Terminate");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).sendEvent("Security_Action", data);
        }
    }

    /**
     * Reloads the filtered profiles into the adapter and invalidates the list so every row is
     * redrawn; it needs the adapter created in onCreateView.
     */
    public void updateList() {
        log.d("updateList()");
        adapter.setAccounts(getValidAccounts());
        adapter.notifyDataSetInvalidated();
    }

    private void onTerminateSuccess(String login) {
        updateList();
        // Add the account again once its sessions are terminated
        Account account = new Account(login, "aol.mail.login.app");
        Bundle accountBundle = new Bundle();
        Pattern passwordPattern = ConfigurationLocator.from(SecuritySettingsFragment.this.getContext()).getConfiguration().getAuthPattern();
        new Authenticator.AccountBundleBuilder(accountBundle).
                setPattern(passwordPattern);
        // getActivity() is dereferenced here, so this must run only while the fragment is
        // attached; the callback's isAdded check ensures that.
        MailApplication application = (MailApplication) SecuritySettingsFragment.this.getActivity().
                getApplicationContext();
        application.
                getAccountManagerWrapper().
                addAccount(account, "ru.pelraro", accountBundle,
                        SecuritySettingsFragment.this.getActivity(), null, null);
        ErrorReporter.from(getContext()).builder().setMessage(R.string.terminate_sessions_success).show();
    }

    @Analytics
    private void onTerminateError(String error) {
                // Shows the generic termination error, then reports the error text as a
                // Security_Error event; String.valueOf turns a null error into the text "null"
                // instead of failing.
                ErrorReporter.from(getContext()).builder().setMessage(R.string.terminate_sessions_error).show();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("Error", String.valueOf(error));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).sendEvent("Security_Error", data);
        }
    }

    @Analytics
    private void onNetworkError(String error) {
                // Reports like onTerminateError but shows the timeout message; both cases share
                // the Security_Error event name, so only the error text tells them apart.
                ErrorReporter.from(getContext()).builder().setMessage(R.string.network_error_timeout).show();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> data = new LinkedHashMap<>();
	data.put("Error", String.valueOf(error));
	if (!(context instanceof AnalyticsContext)) {
	AnalyticsTracker.from(context).sendEvent("Security_Error", data);
        }
    }
    
    /**
     * Carries the login through the data-manager request so the success callback can hand it to
     * onTerminateSuccess.
     */
    private static class TerminateSessionsAccessEvent extends
            FragmentAccessEvent<SecuritySettingsFragment, DataManager.StatusCallback> {

        private static final long serialVersionUID = 9122344236379489979L;
        private final String mLogin;

        protected TerminateSessionsAccessEvent(SecuritySettingsFragment fragment,
                                               String login) {
            super(fragment);
            mLogin = login;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The event itself is passed along with the login as the receiver of the request's
            // outcome.
            getDataManagerOrThrow().terminateSessions(mLogin ,this);
        }

        @NonNull
        @Override
        protected DataManager.StatusCallback getCallHandler(@NonNull final SecuritySettingsFragment fragment ) {
            // onError is a termination error. Each outcome is dropped if the fragment is no longer
            // added.
            return new DataManager.StatusCallback() {
                @Override
                public void onSuccess() {
                    if (fragment.isAdded()) {
                        fragment.onTerminateSuccess(mLogin);
                    }
                }

                @Override
                public void onNetworkError(String error) {
                    if (fragment.isAdded()) {
                        fragment.onNetworkError(error);
                    }
                }

                @Override
                public void onError(String error) {
                    if (fragment.isAdded()) {
                        fragment.onTerminateError(error);
                    }
                }
            };
        }
    }

    @Override
    public boolean onDialogOption(SearchDialogOption searchDialogOption) {
        snackbarUpdater.show(searchDialogOption);
        return true;
    }
}
