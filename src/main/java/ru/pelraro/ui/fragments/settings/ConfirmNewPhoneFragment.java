/*
 * Confirms the new phone number after a change request. It reuses the code-entry screen of
 * ConfirmPhoneFragment but shows a new-phone label and a masked copy of the new number, and uses
 * different server calls and analytics actions. A full code runs RequestCheckPhoneConfirmEvent
 * against checkNewPhoneCode. On success the returned number is normalized and handed to the host.
 * On failure the code field is cleared and the error shown; ATTEMPTS_EXCEEDED is also reported to
 * the host. Requesting a call runs RequestPhoneCallEvent against requestNewPhoneCall; its result
 * stores the new token, code length and wait time and switches to the waiting-for-call stage.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aol.mail.login.app.R;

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
import ru.pelraro.widget.PhoneEditor;
import ru.pelraro.widget.RegView;
import ru.pelraro.utils.AddressFormatter;

public class ConfirmNewPhoneFragment extends ConfirmPhoneFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and binds the listeners and the starting stage; only
        // the label and phone text are changed here.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((RegView) rootView.findViewById(R.id.phone_layout)).setLabel(getString(R.string.account_settings_new_phone));
        ((TextView) rootView.findViewById(R.id.phone)).setText(PhoneEditor.mask(getPhone(), 0, '*'));
        return rootView;
    }

    @Override
    @Analytics()
    protected void openFeedback() {
        // super starts the feedback screen and, when attached, sends its own
        // ConfirmOld_ContactSupport event before this ConfirmNew action is added.
        super.openFeedback();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("Action", "ConfirmNew_ContactSupport");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).sendEvent("PhoneNumber_Action", parameters);
        }
    }

    @Override
    @Analytics()
    protected void requestPhoneCall(final String accountLogin, final String regToken) {
        // super is not called, so neither the old-phone call request nor the
        // ConfirmOld_RequestCall event happens. The parameters are unused; the event reads login
        // and token from the fragment when it runs.
        runAccessEvent(new RequestPhoneCallEvent(this));
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("Action", "ConfirmNew_RequestCall");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).sendEvent("PhoneNumber_Action", parameters);
        }
    }

    @Override
    protected void checkCode(final String code, final String accountLogin, final String regToken) {
        // The parameters are unused; the event reads the code, login and token from the fragment
        // when it runs.
        runAccessEvent(new RequestCheckPhoneConfirmEvent(this));
    }

    protected void onNewPhoneVerified(String number) {
        // The number returned by the server is normalized before it reaches the host.
        String phone = AddressFormatter.normalizePhone(number);
        getMailboxHost().onNewPhoneConfirmed(phone);
    }

    /**
     * This class is separate from the base class's private event of the same name, which calls
     * requestPhoneCall for the current phone.
     */
    private static class RequestPhoneCallEvent extends FragmentAccessEvent<ConfirmNewPhoneFragment, DataManager.RequestProgressCallback> {

        private static final long serialVersionUID = 7265124342663981031L;

        protected RequestPhoneCallEvent(ConfirmNewPhoneFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            ConfirmNewPhoneFragment fragment = getOwnerOrThrow();
            final CommonDataManager dataManager = getDataManagerOrThrow();
            // Unlike the base call request, this one also sends the new phone number held by the
            // fragment.
            dataManager.requestNewPhoneCall(holder, fragment.getAccountLogin(), fragment.getRegToken(), fragment.getPhone(), this);
            fragment.showProgress();
        }

        @NonNull
        @Override
        protected DataManager.RequestProgressCallback getCallHandler(@NonNull final ConfirmNewPhoneFragment fragment) {
            return new DataManager.RequestProgressCallback() {
                @Override
                public void onProgress(String regToken, int codeLength, int waitSeconds) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        fragment.hideProgress();
                        // Stores the server's token, so the next code check uses it. setCodeLength
                        // also clears the code field and resets its length filter.
                        fragment.setRegToken(regToken);
                        fragment.setCodeLength(codeLength);
                        fragment.setWaitSeconds(waitSeconds);
                        // Switches to the waiting-for-call stage; when its countdown ends, the
                        // contact-support stage is shown.
                        fragment.showWaitingForCall();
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

    private static class RequestCheckPhoneConfirmEvent extends FragmentAccessEvent<ConfirmNewPhoneFragment, DataManager.SearchRequestCallback> {

        private static final long serialVersionUID = 7265214342663981031L;

        protected RequestCheckPhoneConfirmEvent(ConfirmNewPhoneFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            ConfirmNewPhoneFragment fragment = getOwnerOrThrow();
            final CommonDataManager dataManager = getDataManagerOrThrow();
            // getEnteredCode is read when the event runs, not when the text watcher fired.
            dataManager.checkNewPhoneCode(holder, fragment.getAccountLogin(), fragment.getRegToken(), fragment.getEnteredCode(), this);
            fragment.showProgress();
        }

        @NonNull
        @Override
        protected DataManager.SearchRequestCallback getCallHandler(@NonNull final ConfirmNewPhoneFragment fragment) {
            return new DataManager.SearchRequestCallback() {
                @Override
                public void onSuccess(String number) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        fragment.onNewPhoneVerified(number);
                    }
                }

                @Override
                public void onError(RequestError requestError) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // Clearing the field lets the user type the code again. The watcher only
                        // starts a check when the length equals the code length, so an empty field
                        // does not start another check.
                        fragment.getCodeField().setText(null);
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
}
