package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.format.Formatter;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.UserMailCloudInfo;

/**
 * The drawer's cloud row: the free and total space of the account's cloud, or, without a cloud
 * account (or when its info failed to load), the row that opens the cloud.
 */
public class CloudInfoAdapter extends ActionRowAdapter {

    @Nullable
    private UserMailCloudInfo cloudInfo;
    private boolean loading;
    private boolean enabled;

    public CloudInfoAdapter(Context context, CompositeAdapter.ActionItem moveToFolderAction) {
        super(context, moveToFolderAction);
        setRowVisible(false);
    }

    public void setCloudInfo(@Nullable UserMailCloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
        notifyDataSetChanged();
    }

    @Nullable
    public UserMailCloudInfo getCloudInfo() {
        return cloudInfo;
    }

    /**
     * True while the info is loading; false once it has arrived.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setRowVisible(enabled);
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    @Override
    protected CharSequence getTitle(CompositeAdapter.ActionItem item) {
        if (cloudInfo != null && cloudInfo.hasAccount() && cloudInfo.getTotalSpace() > 0) {
            long free = Math.max(0, cloudInfo.getTotalSpace() - cloudInfo.getUsedSpace());
            return getContext().getString(R.string.drawer_cloud_space,
                    Formatter.formatShortFileSize(getContext(), free),
                    Formatter.formatShortFileSize(getContext(), cloudInfo.getTotalSpace()));
        }
        return super.getTitle(item);
    }
}
