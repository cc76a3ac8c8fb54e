/*
 * Menu adapter built around a single menu item. When that item is the cloud entry and details are
 * enabled, its row shows either a usage bar with a free-space message or an open button, depending
 * on the info given through setCloudInfo. The CloudInfoProvider supplies a status string and an
 * availability flag, which are reported in an analytics event each time the cloud row is built.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aol.mail.login.app.R;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.content.impl.CloudInfoProvider;

public class CloudMenuAdapter extends MenuListAdapter {

    private final CloudInfoProvider cloudInfoLoader;
    private final int contentInfoTopMargin;

    @Nullable
    private UserMailCloudInfo cloudInfo;
    /**
     * Locale.US fixes the dot as the decimal separator, and the constructor limits output to one
     * fraction digit with HALF_UP rounding, so 2.25 prints as 2.3 and 5.0 prints as 5.
     */
    private final NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

    public CloudMenuAdapter(Context context, MenuItems.Item menuItem) {
        super(context, Collections.singletonList(menuItem), true, false);
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        cloudInfoLoader = new CloudInfoProvider(context);
        contentInfoTopMargin = context.getResources().getDimensionPixelSize(R.dimen.menu_item_cloud_content_info_top_margin);
        // The only item sits at position 0 and is marked selected from the start.
        setSelectedPosition(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        if (!isDetailsEnabled()) {
            return itemView;
        }

        // Rows are told apart by comparing the title with the localized cloud string; any other
        // title keeps the plain row from the superclass.
        if (getItem(position).getTitle().equals(getContext().getString(R.string.contactlistmenu_cloud))) {
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            TextView progressInfo = (TextView) itemView.findViewById(R.id.progress_message);
            TextView rightButton = (TextView) itemView.findViewById(R.id.menu_button);
            String cloudStatus = cloudInfoLoader.getCloudStatus(cloudInfo);
            boolean cloudAvailable = cloudInfoLoader.isCloudAvailable();
            // The event fires on every getView call for this row, including rebinds during
            // scrolling.
            sendCloudFixButtonView(cloudStatus, cloudAvailable);
            // isCloudEnabled also checks cloudInfo for null, so the dereferences below run only
            // when info is present.
            if (isCloudEnabled()) {
                rightButton.setVisibility(View.GONE);
                ViewGroup contentInfo = (ViewGroup) itemView.findViewById(R.id.content_item_info);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentInfo.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, contentInfoTopMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                contentInfo.setLayoutParams(layoutParams);
                // The sizes are divided by 1024 three times. For example, 8589934592 and
                // 3221225472 give 8.0 and 3.0, so the message shows 5 free of 8.
                double cloudLimitGb = cloudInfo.getTotalSpace() / 1024d / 1024 / 1024;
                double cloudUsageGb = cloudInfo.getUsedSpace() / 1024d / 1024 / 1024;
                progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.mail_cloud_progress_indicator)));
                // The bar takes whole numbers, and the casts drop fractions, so 2.9 used counts as
                // 2.
                progressBar.setMax((int) cloudLimitGb);
                progressBar.setProgress((int) cloudUsageGb);
                progressBar.setVisibility(View.VISIBLE);
                progressInfo.setVisibility(View.VISIBLE);
                progressInfo.setText(getContext().getString(R.string.menu_item_cloud_progress_message,
                        numberFormat.format(cloudLimitGb - cloudUsageGb), numberFormat.format(cloudLimitGb)));
            } else {
                progressBar.setVisibility(View.GONE);
                progressInfo.setVisibility(View.GONE);
                rightButton.setText(R.string.menu_item_cloud_open_button);
                rightButton.setVisibility(View.VISIBLE);
            }
        }
        return itemView;
    }

    public void setCloudInfo(@Nullable UserMailCloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
    }

    @Nullable
    public UserMailCloudInfo getCloudInfo() {
        return cloudInfo;
    }

    /**
     * True only when info is present and none of blocked, frozen, disabled or an UNKNOWN account
     * type applies.
     */
    private boolean isCloudEnabled() {
        return cloudInfo != null && !(cloudInfo.isBlocked() || cloudInfo.isFrozen() ||
                cloudInfo.isDisabled() || cloudInfo.getAccountType() == UserMailCloudInfo.AccountType.UNKNOWN);
    }

    @Analytics
    private void sendCloudFixButtonView(String viewCase, boolean installed) {
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        // String.valueOf turns a null status into the text "null" instead of failing, and
        // LinkedHashMap keeps the parameters in insertion order.
        eventParams.put("viewCase", String.valueOf(viewCase));
        eventParams.put("installed", String.valueOf(installed));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).sendEvent("CloudFixButton_View", eventParams);
        }
    }
}
