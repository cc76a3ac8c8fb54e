/*
 * Tracks when the actual configuration has finished loading and tells listeners about it. On
 * construction it registers with ContentListeners; on each data manager change it schedules a
 * check task after the configured delay. That task's callback marks the manager loaded and calls
 * onSuccess or onError on each load listener. Separately, it forwards application init events to
 * init listeners. Both listener lists are copy-on-write, so adding or removing a listener during a
 * notification doesn't disturb the loop.
 */
package ru.pelraro.config;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.ListenerProvider;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentListeners;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "InitConfigurationRepoManager")
public class InitConfigurationRepoManager {

    private static final Log LOG = Log.getLog(InitConfigurationRepoManager.class);

    private final CopyOnWriteArrayList<InitListener> initListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<LoadListener> loadListeners = new CopyOnWriteArrayList<>();

    private final Context context;
    /**
     * Set to true after both success and error, so it means the attempt has finished, not that it
     * succeeded.
     */
    private boolean loaded;

    public InitConfigurationRepoManager(Context context) {
        this.context = context;
        // Field initializers run before the constructor body in Java, so commonDataListener is
        // already non-null here even though it is declared further down.
        ContentListeners.getInstance(context).addManagerListener(commonDataListener);
    }

    public static InitConfigurationRepoManager getInstance(Context context) {
        return Locator.from(context).locate(InitConfigurationRepoManager.class);
    }

    private final ContentListeners.ManagerListener commonDataListener = new ContentListeners.ManagerListener() {
        @Override
        public void onManagerChanged(CommonDataManager commonDataManager) {
            loadConfiguration(commonDataManager);
        }
    };

    public void addInitListener(InitListener initListener) {
        initListeners.add(initListener);
    }

    public void notifyApplicationInit(MailApplication application, ConfigurationLocator configurationLocator) {
        // Init listeners can only be added; every listener registered so far receives each init
        // call.
        for (InitListener listener : initListeners) {
            listener.onInit(application, configurationLocator);
        }
    }

    public void addLoadListener(LoadListener loadListener) {
        loadListeners.add(loadListener);
    }

    public void removeLoadListener(LoadListener loadListener) {
        loadListeners.remove(loadListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    private void onLoadSuccess() {
        LOG.d("On success load actual configuration");
        loaded = true;
        // Only listeners registered at this moment are called; a listener added later must check
        // isLoaded.
        for (LoadListener loadListener : loadListeners) {
            loadListener.onSuccess();
        }
    }

    private void onLoadError() {
        LOG.w("On error load actual configuration");
        loaded = true;
        for (LoadListener loadListener : loadListeners) {
            loadListener.onError();
        }
    }

    private void loadConfiguration(CommonDataManager manager) {
        // A new task is scheduled on every manager change, so the callbacks, and the loaded flag,
        // can fire more than once.
        manager.scheduleTask(CommonDataManager.getCheckConfigDelay(context), TimeUnit.MILLISECONDS, new LoadCallback(this));
    }

    /**
     * A static nested class, so it refers to its owner only through the explicit MANAGER field.
     */
    private static class LoadCallback extends ListenerProvider {
        private final InitConfigurationRepoManager MANAGER;

        LoadCallback(InitConfigurationRepoManager owner) {
            MANAGER = owner;
        }

        protected DataManager.TimeoutCallback createListener() {
            return new DataManager.TimeoutCallback() {
                @Override
                public void onLoaded() {
                    MANAGER.onLoadSuccess();
                }

                @Override
                public void onFailed() {
                    MANAGER.onLoadError();
                }
            };
        }

        @Override
        protected Object getListener() {
            // Each call returns a new callback instance that reports back to the same owner.
            return createListener();
        }
    }

    public interface LoadListener {

        void onSuccess();

        void onError();
    }

    public interface InitListener {

        void onInit(MailApplication application, ConfigurationLocator configurationLocator);
    }
}
