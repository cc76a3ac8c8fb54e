/*
 * Shows a dialog that cannot be cancelled, asking the user to accept changed license terms and
 * privacy policy, with a newsletter checkbox shown only once. onViewCreated builds the clickable
 * links, wires the accept button and both checkboxes, and reads a stored flag to decide whether
 * the newsletter block appears. Acceptance needs the license checkbox ticked. It runs
 * SetupPrivacyAgreementEvent and, while the newsletter block is visible,
 * ReceiveNewslettersAccessEvent, then dismisses the dialog. Link clicks and acceptance are tracked
 * only while the fragment is added.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentPlaceholder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.EventValueEvaluator;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.util.AgreementAcceptHandler;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.span.UrlClickableSpan;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "PrivacyAgreementChangedDialog", logLevel = Level.D)
public class PrivacyAgreementChangedDialog extends AbstractAccessDialogFragment implements UrlClickableSpan.OnLinkClickListener {

    private static final Log LOG = Log.getLog(PrivacyAgreementChangedDialog.class);
    /**
     * These views are bound in initLicenseViews and initNewslettersViews during onViewCreated. The
     * click handlers and onSaveInstanceState read them later, so they are null until the view
     * exists.
     */
    private FontTextView necessaryAcceptText;
    private CheckBox licenseCheckBox;
    private LinearLayout newslettersContainer;
    private CheckBox newslettersCheckBox;

    public static PrivacyAgreementChangedDialog newInstance() {
        return new PrivacyAgreementChangedDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no title and setCancelable(false), back presses and outside touches do not close
        // the dialog; acceptAgreement closes it with dismiss.
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacy_agreement_changed_dialog, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // On restore with the newsletter block shown, the checkbox is first marked as not shown, so
        // initNewslettersViews shows the block again and marks it shown. Keep these calls in this
        // order.
        if (isNewslettersVisible(savedInstanceState)) {
            CommonDataManager.from(getContext()).setNewslettersCheckboxShown(false);
        }
        initPrivacyText(view);
        initSummaryText(view);
        initAcceptButton(view);
        initLicenseViews(view);
        initNewslettersViews(view);
        fixMinimumWidth(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isNewslettersVisible reads this on restore, so the block reappears even though the shown
        // flag is already true.
        outState.putBoolean("is_visible_receive_newsletters", newslettersContainer.getVisibility() == View.VISIBLE);
    }

    private void initLicenseViews(View root) {
        necessaryAcceptText = root.findViewById(R.id.necessary_accept_agreement_text);
        licenseCheckBox = root.findViewById(R.id.license_checkbox);
        FontTextView checkBoxText = root.findViewById(R.id.license_checkbox_text);
        checkBoxText.setTouchFeedbackEnabled(true);
        // Tapping the label toggles the checkbox too, so the whole row acts as one control.
        checkBoxText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                licenseCheckBox.toggle();
            }
        });
    }

    private void initNewslettersViews(View root) {
        newslettersContainer = root.findViewById(R.id.receive_newsletters_container);
        newslettersCheckBox = newslettersContainer.findViewById(R.id.receive_newsletters_checkbox);
        FontTextView newslettersText = newslettersContainer.findViewById(R.id.receive_newsletters_checkbox_text);
        newslettersText.setTouchFeedbackEnabled(true);
        newslettersText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newslettersCheckBox.toggle();
            }
        });
        DataManager dataManager = CommonDataManager.from(getContext());
        // Once the checkbox was shown, the newsletter title and block are hidden. Otherwise they
        // show and the checkbox is marked shown.
        if (dataManager.isNewslettersCheckboxShown()) {
            root.findViewById(R.id.receive_newsletters_title).setVisibility(View.GONE);
            newslettersContainer.setVisibility(View.GONE);
        } else {
            dataManager.setNewslettersCheckboxShown(true);
        }
    }

    private void initAcceptButton(View root) {
        root.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the license box is not ticked, the hint text is revealed once and nothing
                // else happens; a ticked box goes straight to acceptance.
                if (licenseCheckBox.isChecked()) {
                    acceptAgreement();
                } else if (necessaryAcceptText.getVisibility() != View.VISIBLE) {
                    necessaryAcceptText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initPrivacyText(View root) {
        TextView message = root.findViewById(ru.pelraro.libverify.R.id.message);
        String license = getString(R.string.license_terms);
        String privacyPolicy = getString(R.string.license_privacy_policy);
        // The message is filled with the terms label, the policy label and the accept label. The
        // first two are then found by indexOf to place the link spans.
        String agreementMessage = String.format(
                getString(R.string.license_changes_message),
                license,
                privacyPolicy,
                getString(R.string.license_accept)
        );
        Context appContext = getContext().getApplicationContext();
        Configuration configuration = ConfigurationLocator.from(appContext).getConfiguration();
        // indexOf gives the first occurrence of each label, so each span covers only that
        // occurrence.
        int licenseStart = agreementMessage.indexOf(license);
        int privacyPolicyStart = agreementMessage.indexOf(privacyPolicy);
        Spannable spannableLicense = Spannable.Factory.getInstance().newSpannable(agreementMessage);
        UrlClickableSpan licenseClickableSpan = new UrlClickableSpan(appContext, configuration.getTermsLink(), this);
        UrlClickableSpan privacyClickableSpan = new UrlClickableSpan(appContext, configuration.getPrivacyPolicyLink(), this);
        // SPAN_INCLUSIVE_EXCLUSIVE extends the link over text inserted at its start but not at its
        // end. Each span gets this dialog as listener, so clicks reach onLinkClicked.
        spannableLicense.setSpan(licenseClickableSpan, licenseStart, licenseStart + license.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableLicense.setSpan(privacyClickableSpan, privacyPolicyStart, privacyPolicyStart + privacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        message.setText(spannableLicense);
        // The clickable spans receive taps only with LinkMovementMethod set on the TextView.
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initSummaryText(View root) {
        TextView licenseSummaryTextView = root.findViewById(R.id.license_summary_message);
        String here = getString(R.string.license_here);
        // The "here" label is appended last, so its span runs from the total length minus the
        // label length to the end. For example, a 40-char summary, a space and a 4-char label give
        // 45 chars and a span from 41 to 45.
        String licenseSummary = getString(R.string.license_change_high_level_summary) + " " + here;
        Context applicationContext = getContext().getApplicationContext();
        Configuration configuration = ConfigurationLocator.from(applicationContext).getConfiguration();
        String licenseSummaryLink = configuration.getLicenseSummaryLink();
        if (!TextUtils.isEmpty(licenseSummaryLink)) {
            Spannable licenseSummarySpannable = Spannable.Factory.getInstance().newSpannable(licenseSummary);
            UrlClickableSpan licenseHereClickableSpan = new UrlClickableSpan(applicationContext, licenseSummaryLink, this);
            licenseSummarySpannable.setSpan(licenseHereClickableSpan, licenseSummary.length() - here.length(), licenseSummary.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            licenseSummaryTextView.setText(licenseSummarySpannable);
            licenseSummaryTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // With no summary link configured, the whole summary line is hidden rather than shown
            // without a link.
            licenseSummaryTextView.setVisibility(View.GONE);
        }
    }

    private boolean isNewslettersVisible(@Nullable Bundle savedInstanceState) {
        // This is false on a fresh start, so the shown flag is reset only when restoring state
        // saved with the block visible.
        return savedInstanceState != null && savedInstanceState.getBoolean("is_visible_receive_newsletters", false);
    }

    private void fixMinimumWidth(View root) {
        // keep the dialog from being wider than the screen
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Only a minimum width larger than the screen width is cleared to 0; smaller minimums are
        // kept.
        if (root.getMinimumWidth() > displayMetrics.widthPixels) {
            root.setMinimumWidth(0);
        }
    }

    @Analytics
    private void acceptAgreement() {
        // Both events are started before dismiss(). The newsletter choice is sent only while the
        // newsletter block is visible.
        executeEvent(new SetupPrivacyAgreementEvent(this));
        if (newslettersContainer.getVisibility() == View.VISIBLE) {
            sendAcceptAnalytics(newslettersCheckBox.isChecked());
            executeEvent(new ReceiveNewslettersAccessEvent(this, newslettersCheckBox.isChecked()));
        }
        dismiss();

        // While the fragment is added, the activity is the tracking context. Otherwise an
        // AnalyticsContext is made, and the instanceof check below drops the event.
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Accept");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("LicenseAgreementPrompt_Action", params);
        }
    }

    @Analytics
    private void sendAcceptAnalytics(Boolean isNewsletterSubscription) {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Accept");
        EventValueEvaluator contactCardAnalyticsHelper = new EventValueEvaluator();
        // The evaluator turns the newsletter choice into the "contact" value and can ask for the
        // event to be skipped. Tracking happens only when it does not ask and the fragment is
        // added.
        params.put("contact", String.valueOf(contactCardAnalyticsHelper.evaluate(isNewsletterSubscription)));
        boolean skipTracking = contactCardAnalyticsHelper.shouldSkip();
        if (!(context instanceof AnalyticsContext) && !skipTracking) {
            AnalyticsTracker.from(context).trackEvent("LicenseAgreement_Action", params);
        }
    }

    @Override
    public void onLinkClicked(@NonNull String link) {
        Configuration configuration = ConfigurationLocator.from(getContext()).getConfiguration();
        // The clicked link is matched against the configured URLs in the order terms, policy,
        // summary. An unmatched link sends nothing, and if two configured URLs were equal, the
        // first match wins.
        if (link.equals(configuration.getTermsLink())) {
            sendTermsAnalytics();
        } else if (link.equals(configuration.getPrivacyPolicyLink())) {
            sendPolicyAnalytics();
        } else if (link.equals(configuration.getLicenseSummaryLink())) {
            sendHereAnalytics();
        }
    }

    /**
     * sendTermsAnalytics, sendPolicyAnalytics and sendHereAnalytics differ only in the Action
     * value. Each sends LicenseAgreementPrompt_Action only while the fragment is added.
     */
    @Analytics
    private void sendTermsAnalytics() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "terms");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("LicenseAgreementPrompt_Action", params);
        }
    }

    @Analytics
    private void sendPolicyAnalytics() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "policy");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("LicenseAgreementPrompt_Action", params);
        }
    }

    @Analytics
    private void sendHereAnalytics() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "here");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("LicenseAgreementPrompt_Action", params);
        }
    }

    /**
     * Notifies the located AgreementAcceptHandler and stores the current time as the privacy
     * policy date. It then enables each synced profile and only logs the unsynced ones, completing
     * inside access itself.
     */
    private static class SetupPrivacyAgreementEvent extends FragmentAccessEvent<PrivacyAgreementChangedDialog,
            ContentPlaceholder> {

        private static final long serialVersionUID = -4012242893933452234L;

        SetupPrivacyAgreementEvent(PrivacyAgreementChangedDialog dialog) {
            super(dialog);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            Locator.from(getAppContextOrThrow()).locate(AgreementAcceptHandler.class).onAccept();
            CommonDataManager dataManager = getDataManagerOrThrow();
            dataManager.setPrivacyPolicyDate(new Date());
            for (MailboxProfile profile : dataManager.getAllProfiles()) {
                if (dataManager.isProfileSynced(profile)) {
                    dataManager.setProfileEnabled(new BaseMailboxContext(profile), true);
                } else {
                    LOG.w("Profile with login = " + profile.getLogin()
                            + " is invalid or not supported receive newsletters feature");
                }
            }
            // Completion is signalled right after the loop; the ContentPlaceholder handler has no
            // work to do.
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull PrivacyAgreementChangedDialog dialog) {
            return new ContentPlaceholder();
        }
    }


    /**
     * Sends the newsletter choice for each active profile and logs the others. The choice is fixed
     * when acceptAgreement builds the event.
     */
    private static class ReceiveNewslettersAccessEvent
            extends FragmentAccessEvent<PrivacyAgreementChangedDialog, ContentPlaceholder> {

        private static final long serialVersionUID = 9067295857469948043L;

        private final boolean mIsAcceptReceiveNewsletter;

        ReceiveNewslettersAccessEvent(PrivacyAgreementChangedDialog dialog, boolean isAcceptReceiveNewsletter) {
            super(dialog);
            mIsAcceptReceiveNewsletter = isAcceptReceiveNewsletter;
        }

        @Override
        public void access(AccessCallBackHolder params) throws AccessibilityException {
            final CommonDataManager dataManager = getDataManagerOrThrow();
            for (MailboxProfile profile : dataManager.getAllProfiles()) {
                final String login = profile.getLogin();
                if (dataManager.isProfileActive(profile)) {
                    // Local flags change only in onSuccess: the login is enabled according to the
                    // choice and marked as having made a selection. onError leaves both flags as
                    // they were.
                    dataManager.changeNewsletterSubscription(params, login, mIsAcceptReceiveNewsletter, new DataManager.ResultHandler<DataManager.CompletionCallback>() {
                        @Override
                        public void handle(DataManager.ValueCallback2<DataManager.CompletionCallback> callHandler) {
                            callHandler.onValue(new DataManager.CompletionCallback() {
                                @Override
                                public void onSuccess() {
                                    dataManager.setLoginEnabled(login, mIsAcceptReceiveNewsletter);
                                    dataManager.setNewslettersSelected(login, true);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    });
                } else {
                    LOG.w("Profile with login = " + login
                            + " is invalid or not supported receive newsletters feature");
                }
            }
            // This is reached once every profile has been visited, whether or not any subscription
            // call has reported back.
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull PrivacyAgreementChangedDialog dialog) {
            return new ContentPlaceholder();
        }
    }

}
