/*
 * Drives the screen where the user types a code sent to the account's current phone. A countdown
 * there escalates first to asking for a call and then to contacting support. A serializable
 * ScreenState decides which views show: WaitingPhoneCodeState counts down waitSeconds and then
 * moves to RequestCallState. A successful call request leads to WaitingCallState, whose countdown
 * ends in ContactSupportState. Typing exactly codeLength characters starts a check through
 * RequestCheckPhoneConfirmEvent, whose success passes the returned string to the host. regToken,
 * codeLength and waitSeconds come from the arguments on first creation and from saved state
 * afterwards; a successful call request replaces all three.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aol.mail.login.app.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BackgroundPainter;
import ru.pelraro.ui.fragments.view.CounterTextView;
import ru.pelraro.ui.writemail.FeedbackActivity;

public class ConfirmPhoneFragment extends AccountInfoFragment {
    /**
     * Sent with every call request and code check, and replaced by each successful call request.
     */
    private String regToken;
    private EditText codeText;

    private CounterTextView counterLabel;
    private View requestCallView;
    private View contactSupportView;
    private View requestCallButton;
    private View contactSupportButton;

    /**
     * The text length that starts a check, and the cap applied to the input by a LengthFilter.
     */
    private int codeLength;
    /**
     * Countdown length in seconds, used by both waiting stages.
     */
    private int waitSeconds;

    /**
     * The current stage, saved in the instance state bundle. The state classes have no fields, so
     * restoring one only restores its type.
     */
    private ScreenState screenState;

    /**
     * Runs when the code countdown ends and moves to the request-call stage.
     */
    private CounterTextView.OnCountFinishedListener requestCallListener = new CounterTextView.OnCountFinishedListener() {
        @Override
        public void onCountFinished() {
            screenState = new RequestCallState();
            screenState.showStage(ConfirmPhoneFragment.this);
        }
    };

    /**
     * Runs when the call countdown ends and moves to the final contact-support stage.
     */
    private CounterTextView.OnCountFinishedListener contactSupportListener = new CounterTextView.OnCountFinishedListener() {
        @Override
        public void onCountFinished() {
            screenState = new ContactSupportState();
            screenState.showStage(ConfirmPhoneFragment.this);
        }
    };

    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks only at the exact length: with codeLength 6, the sixth character starts a
            // check, and the filter stops a seventh. With codeLength 0, clearing the field would
            // also start a check.
            if (s.length() == codeLength) {
                if (checkNetwork(R.string.no_internet_phone_confirm)) {
                    checkCode(getEnteredCode(), getAccountLogin(), regToken);
                }
            }
        }
    };

    private View.OnClickListener requestCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkNetwork(R.string.no_internet_request_call)) {
                // Subclasses override requestPhoneCall, so this button targets whichever phone the
                // screen is confirming.
                requestPhoneCall(getAccountLogin(), regToken);
            }
        }
    };

    private View.OnClickListener contactSupportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFeedback();
        }
    };

    protected String getEnteredCode() {
        return codeText.getText().toString();
    }

    @Analytics()
    protected void openFeedback() {
        // Opens the feedback screen first; the analytics event below is sent only while the
        // fragment is attached.
        Intent contactSupportIntent = new Intent(getActivity(), FeedbackActivity.class);
        startActivity(contactSupportIntent);
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("Action", "ConfirmOld_ContactSupport");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).sendEvent("PhoneNumber_Action", parameters);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means first creation: start waiting for the code and read the values from
        // the arguments. Otherwise restore what onSaveInstanceState wrote under the same keys.
        // Bundle.getInt gives 0 for a missing key.
        if (savedInstanceState == null) {
            screenState = new WaitingPhoneCodeState();
            regToken = getArguments().getString("reg_token");
            codeLength = getArguments().getInt("code_length");
            waitSeconds = getArguments().getInt("wait_seconds");
        } else {
            screenState = (ScreenState) savedInstanceState.getSerializable("state_screen_state");
            regToken = savedInstanceState.getString("reg_token");
            codeLength = savedInstanceState.getInt("code_length");
            waitSeconds = savedInstanceState.getInt("wait_seconds");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(codeText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already set screenState and codeLength, which the filter and the showStage
        // call below depend on.
        View view = inflater.inflate(R.layout.confirm_phone_fragment, null);
        loadAvatar(view);
        bindHeader(view);
        ((TextView) view.findViewById(R.id.phone)).setText(getMaskedPhone());
        counterLabel = (CounterTextView) view.findViewById(R.id.info_counter_label);
        codeText = (EditText) view.findViewById(R.id.code_text);
        codeText.requestFocus();
        requestCallView = view.findViewById(R.id.request_call_view);
        contactSupportView = view.findViewById(R.id.contact_support_view);
        // The initial cap uses the codeLength loaded in onCreate; setCodeLength replaces this
        // filter later.
        codeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        codeText.addTextChangedListener(codeTextWatcher);

        requestCallButton = view.findViewById(R.id.request_call_btn);
        contactSupportButton = view.findViewById(R.id.contact_support_btn);
        requestCallButton.setOnClickListener(requestCallClickListener);
        contactSupportButton.setOnClickListener(contactSupportClickListener);

        // Called only after every view field is bound, because each stage touches counterLabel and
        // the two option views. After recreation this shows the restored stage again.
        screenState.showStage(this);
        BackgroundPainter.create(getActivity(), (ImageView) view.findViewById(R.id.picture_background), R.color.main_background_color).apply();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state_screen_state", screenState);
        outState.putString("reg_token", regToken);
        outState.putInt("code_length", codeLength);
        outState.putInt("wait_seconds", waitSeconds);
    }

    @Analytics()
    protected void requestPhoneCall(final String accountLogin, final String regToken) {
        // The parameters are unused; the event reads login and token from the fragment when it
        // runs.
        runAccessEvent(new RequestPhoneCallEvent(this));
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", "ConfirmOld_RequestCall");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).sendEvent("PhoneNumber_Action", parameters);
        }
    }

    /**
     * Order matters: token, length and wait time are stored first, and the waiting-for-call stage
     * then starts its countdown with the new waitSeconds.
     */
    protected void onCodeSent(String regToken, int codeLength, int waitSeconds) {
        setRegToken(regToken);
        setCodeLength(codeLength);
        setWaitSeconds(waitSeconds);
        showWaitingForCall();
    }

    protected void showWaitingForCall() {
        screenState = new WaitingCallState();
        screenState.showStage(this);
    }

    protected void setRegToken(String regToken) {
        this.regToken = regToken;
    }

    protected void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
        // Clears the old code and swaps the filter so input is capped at the new length. The clear
        // also runs the text watcher with an empty string.
        codeText.setText(null);
        codeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
    }

    protected void setWaitSeconds(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    protected void checkCode(final String code, final String accountLogin, final String regToken) {
        runAccessEvent(new RequestCheckPhoneConfirmEvent(this));
    }

    public String getRegToken() {
        return regToken;
    }

    public EditText getCodeField() {
        return codeText;
    }

    /**
     * Each stage shows its views on the fragment passed in rather than keeping its own reference,
     * which keeps the state objects serializable.
     */
    private static abstract class ScreenState implements Serializable {

        abstract void showStage(ConfirmPhoneFragment f);
    }

    private static class RequestPhoneCallEvent extends FragmentAccessEvent<ConfirmPhoneFragment, DataManager.RequestProgressCallback> {

        private static final long serialVersionUID = 7265124342663981031L;

        protected RequestPhoneCallEvent(ConfirmPhoneFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            ConfirmPhoneFragment f = getOwnerOrThrow();
            final CommonDataManager dataManager = getDataManagerOrThrow();
            // Only login and token are sent; this request concerns the account's current phone.
            dataManager.requestPhoneCall(holder, f.getAccountLogin(), f.getRegToken(), this);
            f.showProgress();
        }

        @NonNull
        @Override
        protected DataManager.RequestProgressCallback getCallHandler(@NonNull final ConfirmPhoneFragment fragment) {
            return new DataManager.RequestProgressCallback() {
                @Override
                public void onProgress(String regToken, int codeLength, int waitSeconds) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // onCodeSent stores the new values and moves to the waiting-for-call
                        // stage.
                        fragment.onCodeSent(regToken, codeLength, waitSeconds);
                    }
                }

                @Override
                public void onError(RequestError requestError) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        fragment.onRequestError(requestError);
                    }
                }
            };
        }
    }

    private static class RequestCheckPhoneConfirmEvent extends FragmentAccessEvent<ConfirmPhoneFragment, DataManager.SearchRequestCallback> {

        private static final long serialVersionUID = 7225124342663981031L;

        protected RequestCheckPhoneConfirmEvent(ConfirmPhoneFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            ConfirmPhoneFragment f = getOwnerOrThrow();
            final CommonDataManager dataManager = getDataManagerOrThrow();
            dataManager.checkPhoneCode(holder, f.getAccountLogin(), f.getRegToken(), f.getEnteredCode(), this);
            f.showProgress();
        }

        @NonNull
        @Override
        protected DataManager.SearchRequestCallback getCallHandler(@NonNull final ConfirmPhoneFragment fragment) {
            return new DataManager.SearchRequestCallback() {
                @Override
                public void onSuccess(String cookies) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // The success string is passed to the host unchanged.
                        fragment.getMailboxHost().onOldPhoneConfirmed(cookies);
                    }
                }

                @Override
                public void onError(RequestError requestError) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // The field is cleared for a new try; at length 0 the watcher does not
                        // start a check.
                        fragment.codeText.setText(null);
                        fragment.onRequestError(requestError);
                        final RequestError.Type type = requestError.getType();
                        // Too many attempts is reported to the host on top of the normal error
                        // display.
                        if (type == RequestError.Type.ATTEMPTS_EXCEEDED) {
                            fragment.getMailboxHost().onAttemptsExceeded();
                        }
                    }
                }
            };
        }
    }

    private static class WaitingPhoneCodeState extends ScreenState {

        @Override
        public void showStage(ConfirmPhoneFragment f) {
            f.counterLabel.setVisibility(View.VISIBLE);
            f.requestCallView.setVisibility(View.GONE);
            f.contactSupportView.setVisibility(View.GONE);
            handleCount(f, R.string.code_wait, f.requestCallListener);
        }

        /**
         * Shared by both waiting stages: it sets the text and the listener, then starts a
         * countdown only if none is running. After a call request from RequestCallState the code
         * countdown has already ended, so a fresh count of the new waitSeconds starts.
         */
        protected void handleCount(ConfirmPhoneFragment f, int resourceId, CounterTextView.OnCountFinishedListener counterListener) {
            f.counterLabel.setCounterText(f.getString(resourceId));
            f.counterLabel.setOnCountFinishedListener(counterListener);
            // keep an already running countdown instead of restarting it
            if (f.counterLabel.getStatus() != CounterTextView.Status.RUNNING) {
                f.counterLabel.startCount(f.waitSeconds);
            }
        }
    }

    /**
     * Replaces the counter text with a fixed message and shows the request-call option; no
     * countdown is started here.
     */
    private static class RequestCallState extends ScreenState {

        @Override
        public void showStage(ConfirmPhoneFragment f) {
            f.counterLabel.setVisibility(View.VISIBLE);
            f.contactSupportView.setVisibility(View.GONE);
            f.requestCallView.setVisibility(View.VISIBLE);
            f.counterLabel.setText(R.string.request_call_info);
        }
    }

    /**
     * Extends WaitingPhoneCodeState only to reuse handleCount; its countdown ends in
     * ContactSupportState.
     */
    private static class WaitingCallState extends WaitingPhoneCodeState {

        @Override
        public void showStage(ConfirmPhoneFragment f) {
            f.counterLabel.setVisibility(View.VISIBLE);
            f.contactSupportView.setVisibility(View.GONE);
            f.requestCallView.setVisibility(View.GONE);
            handleCount(f, R.string.request_call_wait, f.contactSupportListener);
        }
    }

    /**
     * Final stage: nothing here moves to another state or starts a countdown, and the request-call
     * option is hidden.
     */
    private static class ContactSupportState extends ScreenState {

        @Override
        public void showStage(ConfirmPhoneFragment f) {
            f.requestCallView.setVisibility(View.GONE);
            f.contactSupportView.setVisibility(View.VISIBLE);
            f.counterLabel.setText(R.string.contact_support_info);
        }
    }
}
