package ru.pelraro.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AuthAccessEvent;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A mail screen that runs access events of its own: they are owned by its {@link ActivityProvider},
 * a fragment without a view, so they are detached and restored as fragments' events are.
 */
@LogConfig(logLevel = Level.D, logTag = "AccessActivity")
public abstract class AccessActivity extends BaseMailActivity {

    private static final Log LOG = Log.getLog(AccessActivity.class);

    private static final String TAG_ACTIVITY_PROVIDER = "activity_provider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityProvider();
    }

    /**
     * The fragment that owns the screen's events; added the first time it is asked for (a
     * recreated screen gets its restored one).
     */
    protected ActivityProvider getActivityProvider() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment provider = fragmentManager.findFragmentByTag(TAG_ACTIVITY_PROVIDER);
        if (provider == null) {
            provider = new ActivityProvider();
            fragmentManager.beginTransaction().add(provider, TAG_ACTIVITY_PROVIDER).commitNow();
        }
        return (ActivityProvider) provider;
    }

    protected void performEvent(BaseAccessEvent<?, ?> event) {
        getActivityProvider().executeEvent(event);
    }

    /**
     * An event of the screen itself resolves what access errors it can and leaves the others to
     * the screen.
     */
    protected void performEvent(AuthAccessEvent<?> event) {
        provideAccessExecutor().execute(event, event);
    }

    protected CommonDataManager getDataManager() {
        return CommonDataManager.from(this);
    }

    protected Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * The folder's count was refreshed from the server.
     */
    public void onFolderRefreshed(MailBoxFolder folder) {
        LOG.d("folder refreshed " + folder.getId());
    }

    /**
     * The user gave up signing in to the protected folder.
     */
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        LOG.d("folder login cancelled " + folder.getId());
    }

    @Override
    public void onPermissionDenied(AccessCallBack cb, List<Permission> permissions) {
        super.onPermissionDenied(cb, permissions);
        onPermissionsRequired(permissions);
    }

    /**
     * An event needs these permissions: the screen asks for them.
     */
    public abstract void onPermissionsRequired(List<Permission> permissions);

    protected void requestPermissions(List<Permission> permissions, RequestCode requestCode) {
        ActivityCompat.requestPermissions(this, Permission.permissionsToNames(this, permissions), requestCode.id());
    }
}
