package ru.pelraro.util.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

import ru.pelraro.logic.content.BuildInfoMatcher;
import ru.pelraro.logic.content.DistributorStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The distributor the app was installed from, as analytics and ad requests report it.
 */
@LogConfig(logLevel = Level.D, logTag = "Distributors")
public final class Distributors {

    private static final Log LOG = Log.getLog(Distributors.class);

    private static volatile String sDistributor;
    private static volatile String sStoredDistributor;
    private static volatile String sInstallCampaignId;

    private Distributors() {
    }

    /**
     * The distributor saved for this install, or the default one when none is saved.
     */
    public static String getDistributor(Context context) {
        return DistributorStore.getDistributorInfo(context).getName();
    }

    /**
     * The distributor saved for this install, or null when none is saved.
     */
    @Nullable
    public static String getStoredDistributor(Context context) {
        return DistributorStore.readStoredDistributor(context);
    }

    public static void setDistributor(String distributor) {
        sDistributor = distributor;
    }

    public static void setStoredDistributor(String distributor) {
        sStoredDistributor = distributor;
    }

    /**
     * An install saved under a distributor carries that distributor as its campaign id; other
     * installs have none.
     */
    public static void init(Context context) {
        sInstallCampaignId = getStoredDistributor(context);
        LOG.d("distributor = " + sDistributor + ", stored = " + sStoredDistributor + ", campaign = " + sInstallCampaignId);
    }

    @Nullable
    public static String getInstallCampaignId() {
        return sInstallCampaignId;
    }

    /**
     * The first of the distributors whose build info matches this device's build, or null.
     */
    @Nullable
    public static ru.pelraro.logic.content.Distributor findMatching(List<ru.pelraro.logic.content.Distributor> distributors) {
        BuildInfoMatcher matcher = new BuildInfoMatcher();
        for (ru.pelraro.logic.content.Distributor distributor : distributors) {
            if (matcher.matches(distributor)) {
                return distributor;
            }
        }
        return null;
    }

    public static final class Distributor {

        private static final String DEFAULT_NAME = "google";

        private final String name;

        private Distributor(String name) {
            this.name = name;
        }

        /**
         * An empty name stands for the default distributor.
         */
        @NonNull
        public static Distributor fromName(String name) {
            return new Distributor(TextUtils.isEmpty(name) ? DEFAULT_NAME : name);
        }

        public String getName() {
            return name;
        }
    }
}
