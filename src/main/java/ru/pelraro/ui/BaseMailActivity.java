package ru.pelraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.AccessProcessor;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PinAccess;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.settings.pin.PinValidationHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base of the app's mail screens: hosts their fragments and keeps track of the app's screen in
 * front.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseMailActivity")
public class BaseMailActivity extends AppCompatActivity implements ResultReceiverDialog.ResultReceiver, AccessListener {

    private static final Log LOG = Log.getLog(BaseMailActivity.class);

    /**
     * The app's activity resumed last. Held weakly so a closed screen is not kept alive.
     */
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    private AccessExecutor accessExecutor;

    private PinValidationHelper pinValidationHelper;

    /**
     * The accesses refused for the PIN, run again once the right PIN is entered.
     */
    private final AccessProcessor<BaseMailActivity> pinAccessProcessor = new AccessProcessor<>();

    /**
     * Registers the activity as the app's screen in front. Screens that do not extend this class
     * call it from their own onResume, and onActivityStopped from their own onStop.
     */
    public static void onActivityResumed(Activity activity) {
        LOG.d("onActivityResumed " + activity);
        resumedActivity = new WeakReference<>(activity);
    }

    /**
     * The app's screen in front stops and none of its screens resumed since (nor is this one made
     * again, as on a turn of the device): the app is left, and the PIN is asked again on return.
     */
    public static void onActivityStopped(Activity activity) {
        if (resumedActivity.get() == activity && !activity.isChangingConfigurations()) {
            LOG.d("App left from " + activity);
            PinAccess.onAppLeft();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinValidationHelper = new PinValidationHelper(this, savedInstanceState);
        pinAccessProcessor.attach(this, provideAccessExecutor());
    }

    /**
     * The application's resources, which carry the configuration's overrides of strings and
     * images, as the screen's own do not.
     */
    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pinValidationHelper.saveState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onActivityResumed(this);
        // PIN access is checked on every resume, after the activity is registered as resumed.
        verifyPinAccess();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onActivityStopped(this);
    }

    /**
     * Asks for the PIN where one is set and was not entered since the app came to the front.
     */
    protected void verifyPinAccess() {
        pinValidationHelper.verifyAccess();
    }

    /**
     * Adds the fragment to the container unless the container already holds one, as it does when
     * the activity is recreated and its fragments are restored.
     */
    protected void addFragment(int containerId, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(containerId) == null) {
            fragmentManager.beginTransaction().add(containerId, fragment).commit();
        }
    }

    /**
     * One of Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public int getCurrentOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * The root screen is the first screen of the task.
     */
    public boolean isRootScreenShown() {
        return isTaskRoot();
    }

    /**
     * The executor the screen's fragments run their access events through. The screen resolves
     * their access errors (as below, unless it answers them otherwise).
     */
    public AccessExecutor provideAccessExecutor() {
        if (accessExecutor == null) {
            accessExecutor = new AccessExecutor(this, CommonDataManager.from(this));
        }
        return accessExecutor;
    }

    /**
     * Opens the login screen for the profile, its login filled in.
     */
    public void requestAuthorization(MailboxProfile profile) {
        Intent login = new Intent("ru.pelraro.auth.LOGIN").setPackage(getPackageName())
                .putExtra("add_account_login", profile.getLogin());
        if (login.resolveActivity(getPackageManager()) != null) {
            startActivity(login);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!pinValidationHelper.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            pinAccessProcessor.retryAccess();
        }
    }

    /**
     * An account whose sign-in is no longer valid signs in again.
     */
    @Override
    public void onAuthAccessDenied(AccessCallBack cb, MailboxProfile deniedProfile) {
        LOG.w("Auth access denied for " + cb);
        requestAuthorization(deniedProfile);
    }

    @Override
    public void onAccessibilityException(AccessCallBack cb) {
        LOG.w("Not accessible: " + cb);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack cb, DataManager dataManager) {
        LOG.w("Data manager not ready for " + cb);
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack cb, long folderId) {
        LOG.w("No folder " + folderId + " for " + cb);
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack cb, MailBoxFolder folder) {
        LOG.w("Folder access denied for " + cb);
    }

    @Override
    public void onActivityNotResumed(AccessCallBack cb) {
        LOG.w("Screen not resumed for " + cb);
    }

    @Override
    public void onPermissionDenied(AccessCallBack cb, List<Permission> permissions) {
        LOG.w("Permissions " + permissions + " denied for " + cb);
    }

    /**
     * The app is locked by its PIN: the PIN screen asks for it, and the right PIN runs the access
     * again.
     */
    @Override
    public void onPinAccessDenied(AccessCallBack cb) {
        LOG.w("PIN access denied for " + cb);
        pinAccessProcessor.addAccessCallback(cb);
        pinValidationHelper.verifyAccess();
    }
}
