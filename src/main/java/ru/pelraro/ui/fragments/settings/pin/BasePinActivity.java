package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;

import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A screen that shows the steps of entering a PIN in its container. The PIN's events need no
 * access but the data manager; when it is not there, the step is left as it is and the reason
 * logged.
 */
@LogConfig(logLevel = Level.D, logTag = "BasePinActivity")
public abstract class BasePinActivity extends BaseMailActivity implements AccessListener {

    private static final Log LOG = Log.getLog(BasePinActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_activity);
        if (savedInstanceState == null) {
            PinFragmentBase first = createFirstStep();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pin_container, first, first.getFragmentTag())
                    .commit();
        }
    }

    protected abstract PinFragmentBase createFirstStep();

    @Override
    public void onAccessibilityException(AccessCallBack cb) {
        LOG.w("PIN event not accessible: " + cb);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack cb, DataManager dataManager) {
        LOG.w("Data manager not ready for " + cb);
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack cb, MailboxProfile deniedProfile) {
        LOG.w("Auth access denied for " + cb);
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

    @Override
    public void onPinAccessDenied(AccessCallBack cb) {
        LOG.w("PIN access denied for " + cb);
    }
}
