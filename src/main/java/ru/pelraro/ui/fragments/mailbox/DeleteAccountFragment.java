/*
 * Drives a multi-stage screen for deleting the signed-in mail account, from a confirmation dialog
 * through code entry to logout and an app restart. Each stage is a small Serializable ScreenState
 * whose showStage toggles the shared views; the current stage, token, code length and wait time
 * live in fragment fields and are saved in the instance-state Bundle. Network steps run as
 * FragmentAccessEvent subclasses that call DataManager, show a loading dialog, and on reply update
 * those fields and switch stage. When a countdown ends, the screen moves to the next fallback,
 * first a phone call request and then contacting support.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.config.ConfigHelper;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.BackgroundPainter;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.LoadingDialogFragment;
import ru.pelraro.ui.dialogs.TransactionDialog;
import ru.pelraro.ui.fragments.view.CounterTextView;
import ru.pelraro.ui.writemail.FeedbackActivity;
import ru.pelraro.util.reporter.ErrorReporter2;
import ru.pelraro.utils.NetworkUtils2;
import ru.pelraro.utils.Locator;

/**
 * The UI works as a state machine: DeleteAccountState, then DeleteAccountWaitingState after the
 * server answers, then RequestCallState when the wait runs out, then RequestCallWaitingState, and
 * finally ContactSupportState, with any correct code ending the flow.
 */
public class DeleteAccountFragment extends BaseMailboxFragment {
    /**
     * Bundle keys used by onSaveInstanceState and restoreState; both methods must keep using the
     * same four keys.
     */
    private static final String ARG_SCREEN_STATE = "state_screen_state";
    private static final String ARG_REG_TOKEN_ID = "state_reg_token_id";
    private static final String ARG_CLOUD_LENGTH = "state_code_length";
    private static final String ARG_CLOUD_WAIT = "state_code_wait";

    private View deleteAccountView;
    private CounterTextView infoCounterLabel;
    private View codeLayout;
    private EditText codeEditText;
    private View requestCallView;
    private View contactSupportView;
    private View deleteAccountButton;
    private View requestCallButton;
    private View contactSupportButton;

    /**
     * Read from the hosting activity's intent extra in bindAccountInfo; it is used for every
     * server call, the display, and the restart intent.
     */
    private String accountLogin;
    /**
     * The token, code length and wait in seconds all come from the last
     * RequestProgressCallback.onProgress; until one arrives codeLength stays 0, which keeps the
     * code watcher from sending anything.
     */
    private String regTokenId;
    private int codeLength;
    private int codeWait;

    private AccountManager accountManager;
    private DataManager dataManager;
    /**
     * The current stage; it is replaced, never mutated, and is always followed by showStage so the
     * views match it.
     */
    private ScreenState screenState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = CommonDataManager.from(getActivity());
        accountManager = AccountManager.get(getActivity().getApplicationContext());
    }

    @Analytics
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields below must be bound before onViewStateRestored runs, because showStage
        // on any state touches them.
        View rootView = inflater.inflate(R.layout.delete_account_fragment, null);
        deleteAccountView = rootView.findViewById(R.id.delete_account_view);
        infoCounterLabel = (CounterTextView) rootView.findViewById(R.id.info_counter_label);
        codeLayout = rootView.findViewById(R.id.code_layout);
        codeEditText = (EditText) rootView.findViewById(R.id.code_text);
        requestCallView = rootView.findViewById(R.id.request_call_view);
        contactSupportView = rootView.findViewById(R.id.contact_support_view);

        deleteAccountButton = rootView.findViewById(R.id.delete_account_btn);
        requestCallButton = rootView.findViewById(R.id.request_call_button);
        contactSupportButton = rootView.findViewById(R.id.contact_support_button);

        setupToolbar(rootView);
        // bindAccountInfo also sets accountLogin, which later server events read through
        // getAccountLogin.
        bindAccountInfo(rootView);
        bindListeners();

        BackgroundPainter.create(getContext(), (ImageView) rootView.findViewById(R.id.picture_background), R.color.main_background_color).apply();

        // A detached fragment gets a placeholder context, for which no analytics are sent
        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).trackEvent("DeleteAccount_View", params);
        }
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A first launch has no Bundle and starts at the delete button; a recreated fragment
        // resumes the saved stage along with its token, length and wait.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            screenState = new DeleteAccountState();
        }
        // Running showStage here rebuilds the visibility of every section, since freshly inflated
        // views do not carry it over from before.
        screenState.showStage(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // ScreenState subclasses have no instance fields, so only the stage's class is serialized
        // here.
        outState.putSerializable(ARG_SCREEN_STATE, screenState);
        outState.putString(ARG_REG_TOKEN_ID, regTokenId);
        outState.putInt(ARG_CLOUD_LENGTH, codeLength);
        outState.putInt(ARG_CLOUD_WAIT, codeWait);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DELETE_DIALOG:
                // Only a positive answer from the dialog started in showDeleteDialog starts
                // deletion; cancelling leaves the screen unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    onDeleteConfirmed();
                }
                break;
            default:
                break;
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // getInt returns 0 for a missing key, which leaves the code watcher inactive.
        screenState = (ScreenState) savedInstanceState.getSerializable(ARG_SCREEN_STATE);
        regTokenId = savedInstanceState.getString(ARG_REG_TOKEN_ID);
        codeLength = savedInstanceState.getInt(ARG_CLOUD_LENGTH);
        codeWait = savedInstanceState.getInt(ARG_CLOUD_WAIT);
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.delete_account);
        // The navigation icon closes the whole hosting activity rather than popping this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private String getUserFullName(String accountLogin) {
        // Builds the account key that AccountManager uses to look up its stored first and last
        // name.
        Account account = new Account(accountLogin, "aol.mail.login.app");
        String firstName = accountManager.getUserData(account, "account_key_first_name");
        String lastName = accountManager.getUserData(account, "account_key_last_name");

        // Missing parts become empty strings before trimming, so first "Ann" with no last name
        // gives "Ann", and both missing gives "", which hides the name row.
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    private void bindAccountInfo(View rootView) {
        ImageView accountAvatar = (ImageView) rootView.findViewById(R.id.account_avatar);
        TextView accountEmail = (TextView) rootView.findViewById(R.id.account_email);

        // The login comes from the hosting activity's intent, so the activity must put it under
        // "account_login" before this view is created.
        accountLogin = getActivity().getIntent().getStringExtra("account_login");
        accountEmail.setText(accountLogin);

        TextView accountName = (TextView) rootView.findViewById(R.id.account_name);
        String fullName = getUserFullName(accountLogin);
        // An empty name hides the row rather than leaving blank space in the header.
        if (TextUtils.isEmpty(fullName)) {
            accountName.setVisibility(View.GONE);
        } else {
            accountName.setText(fullName);
            accountName.setVisibility(View.VISIBLE);
        }

        // The avatar loader gets the stored first name, which may be null when the account has
        // none.
        Account account = new Account(accountLogin, "aol.mail.login.app");
        Locator.from(getActivity()).locate(AvatarLoader.class)
                .forLogin(accountLogin)
                .loadAvatar(accountAvatar, accountManager.getUserData(account, "account_key_first_name"), getActivity());
    }

    private void bindListeners() {
        // The code field starts sending codes only once a server reply has set codeLength.
        codeEditText.addTextChangedListener(codeTextWatcher);
        deleteAccountButton.setOnClickListener(deleteClickListener);
        requestCallButton.setOnClickListener(requestCallClickListener);
        contactSupportButton.setOnClickListener(contactSupportClickListener);
    }

    // Sends the code as soon as it reaches the expected length
    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With codeLength 6, typing the sixth character sends the code; pasting longer text
            // sends it whole, because the check is at least the length, not exactly it.
            if (codeLength > 0 && s.length() >= codeLength) {
                sendConfirmCode(s.toString());
                // Clearing calls afterTextChanged again with length 0, which fails the check, so
                // the same code is not sent twice.
                s.clear();
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteDialog();
        }
    };

    private View.OnClickListener requestCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestCall();
        }
    };

    @Analytics
    private void requestCall() {
        // The server call is skipped when offline, but the analytics event below is tracked either
        // way.
        if (checkInternet(R.string.no_internet_request_call)) {
            executeEvent(new MakeCallEvent(this));
        }

        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Each user action shares the "DeleteAccount_Action" event name and is told apart by its
        // "Action" parameter.
        params.put("Action", "RequestCall");
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).trackEvent("DeleteAccount_Action", params);
        }
    }

    private View.OnClickListener contactSupportClickListener = new View.OnClickListener() {
        @Override
        @Analytics
        public void onClick(View v) {
            // Opens the feedback screen; this button is only visible in ContactSupportState.
            Intent writeMailIntent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(writeMailIntent);

            ContextWrapper analyticsContext;
            if (isAdded()) {
                analyticsContext = getActivity();
            } else {
                analyticsContext = new AnalyticsContext();
            }
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", "ContactSupport");
            if (!(analyticsContext instanceof AnalyticsContext)) {
                AnalyticsTracker.from(analyticsContext).trackEvent("DeleteAccount_Action", params);
            }
        }
    };

    private void sendConfirmCode(String s) {
        // An offline check fails with a toast-like error, and the typed code has already been
        // cleared by the watcher, so the user must type it again.
        if (checkInternet(R.string.no_internet_delete_account_confirm)) {
            executeEvent(new DeleteAccountConfirmEvent(this, s));
        }
    }

    @Analytics
    private void onDeleteConfirmed() {
        // The event asks the server to start deletion; its reply moves the screen to the code
        // entry stage.
        if (checkInternet(R.string.no_internet_delete_account)) {
            executeEvent(new DeleteAccountEvent(this));
        }

        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Delete");
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).trackEvent("DeleteAccount_Action", params);
        }
    }

    @Analytics
    private void onDeleteSuccess() {
        // Runs only from the confirm event's onSuccess, after the server has accepted the code.
        Toast.makeText(getActivity(), R.string.account_deleted, Toast.LENGTH_LONG).show();

        MailboxProfile profile = dataManager.findProfile(accountLogin);
        // logoutAndRestart runs from the logout callback, so the restart happens only once
        // DataManager reports that the profile has been logged out.
        dataManager.logout(profile, new DataManager.LogoutCallback() {
            @Override
            public void onLogout(MailboxProfile profile) {
                logoutAndRestart();
            }
        });
        // The activity is finished right after starting logout, without waiting for the callback
        // above.
        getActivity().finish();

        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "ConfirmSuccess");
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).trackEvent("DeleteAccount_Action", params);
        }
    }

    private static class MakeCallEvent extends FragmentAccessEvent<DeleteAccountFragment, DataManager.RequestProgressCallback> {

        private static final long serialVersionUID = 152150433119742138L;

        protected MakeCallEvent(DeleteAccountFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The owner lookup is declared to throw AccessibilityException, so the request is not
            // sent when the owning fragment cannot be reached.
            DeleteAccountFragment owner = getOwnerOrThrow();
            // Sends the token from the earlier deletion request, so this event is only meaningful
            // once regTokenId is set.
            getDataManagerOrThrow().sendDeleteAccountToken(holder, owner.getAccountLogin(), owner.getRegTokenId(), this);
            owner.showLoadingDialog();

        }

        @NonNull
        @Override
        protected DataManager.RequestProgressCallback getCallHandler(@NonNull final DeleteAccountFragment fragment) {
            // Both replies close the loading dialog first; a success stores the new token, length
            // and wait and starts the call-wait countdown.
            return new DataManager.RequestProgressCallback() {
                @Override
                public void onProgress(String regTokenId, int codeLength, int codeWait) {
                    fragment.hideLoadingDialog();
                    fragment.regTokenId = regTokenId;
                    fragment.codeLength = codeLength;
                    fragment.codeWait = codeWait;

                    // Moving to RequestCallWaitingState means that when this countdown ends, the
                    // contact support stage follows.
                    fragment.screenState = new RequestCallWaitingState();
                    fragment.screenState.showStage(fragment);
                    fragment.showKeyboard();
                }

                @Override
                public void onError(RequestError error) {
                    fragment.hideLoadingDialog();
                    fragment.showError(error);
                }
            };
        }
    }

    private static class DeleteAccountEvent extends FragmentAccessEvent<DeleteAccountFragment, DataManager.RequestProgressCallback> {

        private static final long serialVersionUID = 152150433519742138L;

        protected DeleteAccountEvent(DeleteAccountFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            DeleteAccountFragment owner = getOwnerOrThrow();
            // The callback answers with a code token, so the same RequestProgressCallback type is used
            // as for the call request.
            getDataManagerOrThrow().deleteAccount(holder, owner.getAccountLogin(), this);
            owner.showLoadingDialog();
        }

        @NonNull
        @Override
        protected DataManager.RequestProgressCallback getCallHandler(@NonNull final DeleteAccountFragment fragment) {
            return new DataManager.RequestProgressCallback() {
                @Override
                public void onProgress(String regTokenId, int codeLength, int codeWait) {
                    fragment.hideLoadingDialog();
                    fragment.regTokenId = regTokenId;
                    fragment.codeLength = codeLength;
                    fragment.codeWait = codeWait;

                    // DeleteAccountWaitingState uses requestCallFinishedListener, so the call
                    // option appears once codeWait runs out.
                    fragment.screenState = new DeleteAccountWaitingState();
                    fragment.screenState.showStage(fragment);
                    fragment.showKeyboard();
                }

                @Override
                public void onError(RequestError error) {
                    fragment.hideLoadingDialog();
                    fragment.showError(error);
                }
            };
        }
    }

    private static class DeleteAccountConfirmEvent extends FragmentAccessEvent<DeleteAccountFragment, DataManager.ContentRequestCallback> {

        private static final long serialVersionUID = 7265814348663981031L;

        /**
         * The code typed by the user, fixed when the event is created and sent unchanged in
         * access.
         */
        private final String mCode;

        protected DeleteAccountConfirmEvent(DeleteAccountFragment owner, String code) {
            super(owner);
            mCode = code;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            DeleteAccountFragment owner = getOwnerOrThrow();
            // Sends login, token and code together; a correct match is answered with onSuccess.
            getDataManagerOrThrow().confirmDeleteAccount(holder, owner.getAccountLogin(), owner.getRegTokenId(), mCode, this);
            owner.showLoadingDialog();

        }

        @NonNull
        @Override
        protected DataManager.ContentRequestCallback getCallHandler(@NonNull final DeleteAccountFragment fragment) {
            return new DataManager.ContentRequestCallback() {
                @Override
                public void onSuccess() {
                    // The loading dialog is closed before onDeleteSuccess finishes the activity.
                    fragment.hideLoadingDialog();
                    fragment.onDeleteSuccess();
                }

                @Override
                public void onError(RequestError error) {
                    fragment.hideLoadingDialog();
                    // Clears the wrong code; codeLength is still set, but the empty text does not
                    // reach it, so nothing is resent.
                    fragment.codeEditText.setText(null);
                    fragment.showError(error);
                    // Only ATTEMPTS_EXCEEDED returns the screen to the delete button; other errors
                    // keep the code entry open for another try.
                    if (error.getType() == RequestError.Type.ATTEMPTS_EXCEEDED) {
                        fragment.screenState = new DeleteAccountState();
                        fragment.screenState.showStage(fragment);
                    }
                }
            };
        }
    }

    private void showError(RequestError error) {
        // The message resource goes to the on-screen error and the description goes to analytics.
        reportError(error.getMessageResId(), error.getDescription());
    }

    @Analytics
    private void reportError(int errorCode, String errorMessage) {
        // Shows the message resource to the user, while errorMessage is only tracked below.
        ErrorReporter2.from(getContext())
                .builder().withTextRes(errorCode).markError().show();

        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null description into the text "null" rather than leaving the
        // parameter empty.
        params.put("Error", String.valueOf(errorMessage));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).trackEvent("DeleteAccount_Error", params);
        }
    }

    private boolean checkInternet(int errorMessageRes) {
        // Returns false and shows the given message when offline, so callers skip their request in
        // that case.
        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
            ErrorReporter2.from(getContext())
                    .builder().withTextRes(errorMessageRes).markError().show();
            return false;
        }
        return true;
    }

    private void logoutAndRestart() {
        // The intent carries the login and a logout action, so the splash screen can tell which
        // account was just removed.
        final Intent restartIntent = SplashScreenActivity.createIntent((Context) getActivity());
        restartIntent.putExtra("account_login", accountLogin);
        restartIntent.setAction("ru.pelraro.mailapp.ACTION_LOGOUT");
        // NEW_TASK with CLEAR_TASK discards the current activity stack, so the splash screen
        // starts in a fresh task with nothing to go back to.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(restartIntent);
    }

    private void showKeyboard() {
        codeEditText.requestFocus();
        // Posting delays showSoftInput until the view has processed the focus request;
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        codeEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(codeEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the code field's window token; flags 0 hides the keyboard regardless of how it was
        // opened.
        imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
    }

    private void showDeleteDialog() {
        // The message is formatted with accountLogin, so the dialog names the account about to be
        // deleted.
        TransactionDialog dialog = TransactionDialog.newInstance(getString(R.string.delete_account), getString(R.string.delete_account_message, accountLogin));
        // The dialog reports its result to onRequestResult with DELETE_DIALOG, which is the only
        // code that method acts on.
        dialog.setRequestTarget(this, RequestCode.DELETE_DIALOG);
        dialog.show(getFragmentManager(), "delete_dialog");
    }

    private void showLoadingDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        LoadingDialogFragment dialog = new LoadingDialogFragment();
        dialog.show(fragmentManager, "loading_progress_dialog");
        // Pending transactions are run at once, so the dialog is added now instead of on a later
        // pass of the main loop.
        getFragmentManager().executePendingTransactions();
    }

    private void hideLoadingDialog() {
        LoadingDialogFragment dialog = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("loading_progress_dialog");
        // dismissAllowingStateLoss does not throw when a server reply arrives after the instance
        // state has been saved.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * These getters let the static event classes read the login and token through the owner they
     * obtain.
     */
    private String getAccountLogin() {
        return accountLogin;
    }

    private String getRegTokenId() {
        return regTokenId;
    }

    /**
     * Fires when the first code wait runs out and offers requesting a call instead.
     */
    private CounterTextView.OnCountFinishedListener requestCallFinishedListener = new CounterTextView.OnCountFinishedListener() {
        @Override
        public void onCountFinished() {
            screenState = new RequestCallState();
            screenState.showStage(DeleteAccountFragment.this);
        }
    };

    /**
     * Fires when the call wait runs out and leaves contacting support as the last option.
     */
    private CounterTextView.OnCountFinishedListener contactSupportFinishedListener = new CounterTextView.OnCountFinishedListener() {
        @Override
        public void onCountFinished() {
            screenState = new ContactSupportState();
            screenState.showStage(DeleteAccountFragment.this);
        }
    };

    /**
     * Stages are Serializable so the current one can be stored in the Bundle and shown again after
     * recreation.
     */
    private abstract static class ScreenState implements Serializable {
        abstract void showStage(DeleteAccountFragment fragment);

        /**
         * true shows only the delete section; false shows only the code layout; both hide the call
         * and support sections, which subclasses show again as needed.
         */
        void showDeleteAccountBtn(DeleteAccountFragment fragment, boolean isShow) {
            fragment.deleteAccountView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            fragment.codeLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
            fragment.requestCallView.setVisibility(View.GONE);
            fragment.contactSupportView.setVisibility(View.GONE);
        }
    }

    /**
     * The starting stage, also used again after too many wrong codes.
     */
    private static class DeleteAccountState extends ScreenState {

        private static final long serialVersionUID = -4552095049058621667L;

        @Override
        void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, true);
            ConfigHelper.LabelFormatter.setText(fragment.infoCounterLabel, R.string.delete_account_info);
            // Stops any countdown still running, so a leftover timer cannot switch stage while the
            // delete button is shown.
            fragment.infoCounterLabel.stopCount();

            fragment.hideKeyboard();
        }
    }

    /**
     * The code layout stays visible here, so a late code can still be typed next to the support
     * button.
     */
    private static class ContactSupportState extends ScreenState {

        private static final long serialVersionUID = 5668974520624313973L;

        @Override
        void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            // Only the support section is shown again after showDeleteAccountBtn hid it.
            fragment.contactSupportView.setVisibility(View.VISIBLE);
            ConfigHelper.LabelFormatter.setText(fragment.infoCounterLabel, R.string.contact_support_info);
        }
    }

    /**
     * The stage right after a deletion request, with code entry open and a countdown running.
     */
    private static class DeleteAccountWaitingState extends ScreenState {

        private static final long serialVersionUID = -7476520035075560021L;

        @Override
        void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            // The label text is set before the countdown starts, and when it finishes
            // requestCallFinishedListener switches to RequestCallState.
            handleCount(fragment, R.string.code_wait, fragment.requestCallFinishedListener);
        }

        // Starts the countdown unless it is already running
        protected void handleCount(DeleteAccountFragment fragment, int resId, CounterTextView.OnCountFinishedListener listener) {
            fragment.infoCounterLabel.setCounterText(fragment.getString(resId));
            fragment.infoCounterLabel.setOnCountFinishedListener(listener);
            // A running count is not restarted, so calling showStage again keeps the remaining
            // time; otherwise it counts the full codeWait from the start.
            if (fragment.infoCounterLabel.getStatus() != CounterTextView.Status.RUNNING) {
                fragment.infoCounterLabel.startCount(fragment.codeWait);
            }
        }
    }

    /**
     * Shown after the first wait, with the code field still visible and the call button added.
     */
    private static class RequestCallState extends ScreenState {

        private static final long serialVersionUID = -3162047551192991637L;

        @Override
        void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            fragment.requestCallView.setVisibility(View.VISIBLE);
            ConfigHelper.LabelFormatter.setText(fragment.infoCounterLabel, R.string.request_call_info);
        }
    }

    /**
     * Extends the waiting stage only to reuse handleCount with a different text and finish
     * listener.
     */
    private static class RequestCallWaitingState extends DeleteAccountWaitingState {

        private static final long serialVersionUID = 7562809252635389582L;

        @Override
        void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            // When this countdown ends, contactSupportFinishedListener moves the screen to
            // ContactSupportState.
            handleCount(fragment, R.string.request_call_wait, fragment.contactSupportFinishedListener);
        }
    }
}
