/*
 * Chooses what appears in the footer card area below an opened mail, with one constant per footer
 * mode. Each constant's apply fills the given ExpandableFooterContainer, using FooterActions to
 * build card views and to handle button clicks. ADD_CONTACT and UNSUBSCRIBE add a FooterView under
 * the CARD section. DISABLED removes the CARD section and adds a blank frame instead.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import aol.mail.login.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.content.ContactDisplay;
import ru.pelraro.logic.content.ContactInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.AddressFormatter;

@LogConfig(logLevel = Level.D, logTag = "MailFooterState")
public enum MailFooterState {
    /**
     * Shows a card offering to save the sender, built from contact info, and may log an analytics
     * view event.
     */
    ADD_CONTACT() {

        @Override
        @Analytics
        public void apply(Context context, String address, @Nullable ContactInfo info, final FooterActions actions, ExpandableFooterContainer<MailViewFragment.FooterSections> container) {
            // The card is added only when contact info exists and has a non-empty name; otherwise
            // only the analytics step below runs.
            if (info != null && !TextUtils.isEmpty(info.getName())) {
                final ContactDisplay display = ContactDisplay.from(info);
                final FooterView footerView = actions.addFooterCard(display, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions.onAddContactClick();
                    }
                });
                // Description is built as lines ending in a newline, e.g. name "Ann", no about,
                // phone "123" gives "Ann\n<formatted 123>\n" before trimming.
                StringBuilder description = new StringBuilder("");
                // The display name is left out when it equals the email, so the same text is not
                // shown twice.
                if (!TextUtils.equals(display.getEmail(), display.getDisplayName())) {
                    description.append(display.getDisplayName()).append("\n");
                }
                if (!TextUtils.isEmpty(info.getAbout())) {
                    description.append(info.getAbout()).append("\n");
                }
                if (!TextUtils.isEmpty(info.getPhone())) {
                    description.append(AddressFormatter.format(info.getPhone())).append("\n");
                }
                // Drops the final newline; if no line was added, the description is empty.
                footerView.setDescription(description.length() > 0 ? description.substring(0, description.length() - 1) : "");
                footerView.setButtonText(footerView.getResources().getString(R.string.add_to_contacts));
                container.addItem(footerView, MailViewFragment.FooterSections.CARD);
            }
            // The params map is always empty. The event is logged only when the context is not an
            // AnalyticsContext.
            final Map<String, String> params = new LinkedHashMap<String, String>();
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).logEvent("AddContact_Dialogue_View", params);
            }
        }
    },
    UNSUBSCRIBE() {

        @Override
        public void apply(Context context, String address, @Nullable ContactInfo info, final FooterActions actions, ExpandableFooterContainer<MailViewFragment.FooterSections> container) {

            // Built from the raw address alone; contact info is not used in this mode.
            final ContactDisplay display = ContactDisplay.from(address);
            final FooterView footerView = actions.addFooterCard(display, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actions.onUnsubscribeClick();
                }
            });

            // The unsubscribe description string takes the display name as its format argument.
            footerView.setDescription(footerView.getResources().getString(R.string.unsubscribe_description, display.getDisplayName()));
            footerView.setButtonText(footerView.getResources().getString(R.string.action_unsubscribe_label));

            container.addItem(footerView, MailViewFragment.FooterSections.CARD);

        }
    },
    DISABLED() {

        @Override
        public void apply(Context context, String address, ContactInfo info, FooterActions actions, ExpandableFooterContainer<MailViewFragment.FooterSections> container) {
            // Inflated with a null parent, so no layout params from a container are applied at
            // inflation.
            View footerView = LayoutInflater.from(context).inflate(R.layout.footer_blank, null);
            // Removing CARD before adding BLANK_FRAME clears any card a previous state added.
            container.removeItem(MailViewFragment.FooterSections.CARD);
            container.addItem(footerView, MailViewFragment.FooterSections.BLANK_FRAME);
        }
    };

    private static final Log LOG = Log.getLog(MailFooterState.class);

    /**
     * Fills the container for this state; info may be null and only ADD_CONTACT reads it.
     */
    public abstract void apply(Context context, String address, @Nullable ContactInfo info, FooterActions actions, ExpandableFooterContainer<MailViewFragment.FooterSections> container);

    /**
     * Callbacks from the host: card creation plus the two button actions wired in by the states.
     */
    public interface FooterActions {
        FooterView addFooterCard(ContactDisplay contactDisplay, View.OnClickListener buttonClickListener);

        void onUnsubscribeClick();

        void onAddContactClick();
    }
}
