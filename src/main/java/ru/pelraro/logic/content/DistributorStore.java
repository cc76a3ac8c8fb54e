/*
 * Keeps the name of the app's first distributor in the default SharedPreferences under one key.
 * The constructor fixes two flags: whether a looked-up package was never updated after install,
 * and whether a non-empty name is already saved. reportDistributor uses these flags to run a
 * DistributorSaveTask through CommonDataManager. The task's callback hands the name to
 * setDistributor, which caches and persists it, and readers prefer the cached value over the
 * preference and its fixed default.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import javax.annotation.Nullable;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.SafePackageManager;

@LogConfig(logLevel = Level.D, logTag = "DistributorStore")
public class DistributorStore {

    private static final Log log = Log.getLog(DistributorStore.class);

    private final SharedPreferences preferences;
    private final MailApplication application;
    private final boolean organicInstall;
    /**
     * Computed once in the constructor from the preference, so a value that this instance saves
     * later does not change it.
     */
    private final boolean distributorStored;
    @Nullable
    private String distributor;

    public DistributorStore(MailApplication application) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
        this.application = application;
        PackageInfo info = (PackageInfo) SafePackageManager.from(application).getPackageInfo("aol.mail.login.app", 0).withDefault(null).get();
        // True when the looked-up package has not been updated since it was first installed, so the
        // two timestamps are equal.
        this.organicInstall = info.firstInstallTime == info.lastUpdateTime;
        this.distributorStored = !TextUtils.isEmpty(readStoredDistributor(this.application));
        log.d("info.firstInstallTime = " + info.firstInstallTime + " info.lastUpdateTime = " + info.lastUpdateTime + "; mIsOrganicInstall = " + organicInstall);
    }

    private boolean isOrganicInstall() {
        return organicInstall;
    }


    public void reportDistributor() {
        if (!distributorStored) {
            if (isOrganicInstall()) {
                CommonDataManager.getInstance(this.application).execute(new DistributorSaveTask(this));
            }
        }
    }

    public String getDistributor() {
        // A null or empty cached value falls back to the preference, which gives the fixed default
        // when the key is absent.
        return TextUtils.isEmpty(distributor) ? readDistributor(preferences) : distributor;
    }

    @NonNull
    private static String readDistributor(SharedPreferences preferences) {
        return preferences.getString("first_app_distributor", "google");
    }

    @NonNull
    public static Distributors.Distributor getDistributorInfo(Context context) {
        return Distributors.Distributor.fromName(readDistributor(PreferenceManager.getDefaultSharedPreferences(context)));
    }

    /**
     * Unlike readDistributor, this returns null when nothing is saved, which lets the constructor
     * tell a saved name apart from the default.
     */
    @Nullable
    public static String readStoredDistributor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("first_app_distributor", null);
    }

    public void setDistributor(String distributor) {
        if (distributor == null) throw new IllegalArgumentException("distributor is null");
        this.distributor = distributor;
        // apply writes the preference asynchronously. The field is set first, so getDistributor
        // sees the new value at once.
        preferences.edit().putString("first_app_distributor", this.distributor).apply();
    }

    private static class DistributorSaveTask extends CallbackProvider {

        private final DistributorStore owner;

        @Override
        protected Object getResult() {
            return createListener();
        }

        public DistributorSaveTask(DistributorStore owner) {
            this.owner = owner;
        }

        protected DataManager.NameCallback createListener() {
            return new DataManager.NameCallback() {
                @Override
                public void onValue(String value) {
                    owner.setDistributor(value);
                }
            };
        }
    }
}
