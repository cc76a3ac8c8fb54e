package ru.pelraro.ui.writemail;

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
import ru.pelraro.ui.fragments.mailbox.RegShareChooserFragment;
import ru.pelraro.ui.fragments.mailbox.RegShareEmailChooserFragment;
import ru.pelraro.ui.fragments.mailbox.RegShareSmsChooserFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Invites friends: shows the contacts to pick, by email, or by text message when the extra "sms"
 * is true.
 */
@LogConfig(logLevel = Level.D, logTag = "InviteFriendsActivity")
public class InviteFriendsActivity extends BaseMailActivity implements AccessListener {

    private static final Log LOG = Log.getLog(InviteFriendsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_activity);
        if (savedInstanceState == null) {
            RegShareChooserFragment fragment = getIntent().getBooleanExtra("sms", false)
                    ? new RegShareSmsChooserFragment() : new RegShareEmailChooserFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.write_container, fragment).commit();
        }
    }

    @Override
    public void onAccessibilityException(AccessCallBack cb) {
        LOG.w("Event not accessible: " + cb);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack cb, DataManager dataManager) {
        LOG.w("Data manager not ready for " + cb);
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack cb, MailboxProfile deniedProfile) {
        requestAuthorization(deniedProfile);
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
