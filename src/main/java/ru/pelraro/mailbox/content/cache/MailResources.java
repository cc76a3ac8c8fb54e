/*
 * Serves app strings and drawables that server configuration content can override, falling back to
 * the wrapped Resources when there is no override. An observer on the data manager copies each new
 * configuration's strings and drawable URLs into an in-memory cache keyed by resource name and
 * device configuration. Drawable overrides arrive asynchronously: components register a
 * DrawableLoadingObserver per resource id, and the bitmap comes from the image loader cache or is
 * downloaded by a LoadImageCommand. After a download, every observer registered for the same name
 * and screen-size type is notified. Configuration refreshes also restart downloads for drawables
 * that still have observers.
 */
package ru.pelraro.mailbox.content.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.MailApplication;
import ru.pelraro.TaskExecutor;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.mailbox.cmd.CommandWrapper;
import ru.pelraro.mailbox.cmd.LoadImageCommand;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.ConfigurationContent;
import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.StringResEntry;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.util.ResourcesWrapper;
import ru.pelraro.util.bitmapfun.upgrade.ImageRequest;

public class MailResources extends ResourcesWrapper {

    private CommonDataManager mDataManager;
    private final ResourceObserver mDataManagerObserver;
    private final ResourceMemcache mMemcache;
    /**
     * Observers per resource name and screen-size type. The map is concurrent and each list is
     * copy-on-write, so iterating a list while others register or unregister does not throw
     * ConcurrentModificationException.
     */
    private final Map<ResourceKey, List<DrawableLoadingObserver>> mDrawableObservers;

    public MailResources(final CommonDataManager dataManager, Resources baseResources) {
        super(baseResources);
        mDataManager = dataManager;
        mDataManagerObserver = new ConfigurationContentObserver();
        mDataManager.registerObserver(mDataManagerObserver);
        mMemcache = new ResourceMemcacheImpl();
        mDrawableObservers = new ConcurrentHashMap<>();
    }

    @Override
    public String getString(int id) throws NotFoundException {
        // Looks up an override by resource name and current configuration; null means there is no
        // server string, so the packaged value is used.
        String res = mMemcache.getString(getResourceName(id), getConfiguration());
        return res != null ? res : super.getString(id);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        // Returns the plain String, which may be an override, so both text getters see the same
        // override.
        return getString(id);
    }

    /**
     * Returns def both when the id is unknown and when the lookup yields null.
     */
    @Override
    public CharSequence getText(int id, CharSequence def) {
        String string;
        try {
            string = getString(id);
        } catch (NotFoundException e) {
            return def;
        }
        return string == null ? def : string;
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        String raw = getString(id);
        // Formats with the configuration's locale; if the override's format specifiers do not
        // match formatArgs, String.format throws.
        return String.format(getConfiguration().locale, raw, formatArgs);
    }

    public String putString(StringResEntry entry) {
        return mMemcache.putString(entry);
    }

    public String putDrawable(DrawableResEntry entry) {
        return mMemcache.putDrawable(entry);
    }

    /**
     * Returns only a bitmap that is already cached and never starts a download; it is null when
     * there is no override URL or the image is not in the loader cache.
     */
    public BitmapDrawable pickDrawable(int id) {
        String drawableUrl = getDrawableUrl(id);
        return drawableUrl != null ? ((MailApplication) mDataManager.getApplicationContext()).getImageLoader().
                getCache().get((Object) new ImageRequest(drawableUrl).getKey()) : null;
    }

    void invalidate() {
        mMemcache.invalidate();
    }

    ResourceMemcache getMemcache() {
        return mMemcache;
    }

    /**
     * Builds the observer-map key from the resource name and the screen-size type taken from the
     * current configuration; two ids map to the same key only if both parts match.
     */
    private ResourceKey getKeyByResId(int id) {
        String screenSizeType = ResourceMemcacheImpl.createScreenSizeType(getConfiguration());
        final ResourceKey.ResourceConfiguration conf = new ResourceKey.ResourceConfiguration(screenSizeType);
        return  new ResourceKey(getResourceName(id), conf);
    }

    private String getDrawableUrl(final int id) {
        return mMemcache.getDrawable(getResourceName(id), getConfiguration());
    }

    /**
     * The observer is stored first so that a later load or refresh reaches it. With a known URL, a
     * cached bitmap goes at once to this observer only; otherwise a download starts and its result
     * goes to every observer of the key. Without a URL nothing happens until a configuration
     * refresh supplies one.
     */
    public void registerDrawableObserver(int id, DrawableLoadingObserver observer) {
        ResourceKey key = getKeyByResId(id);
        if(mDrawableObservers.containsKey(key)) {
            mDrawableObservers.get(key).add(observer);
        } else {
            List<DrawableLoadingObserver> observers = new CopyOnWriteArrayList<>();
            observers.add(observer);
            mDrawableObservers.put(key, observers);
        }
        String drawableUrl = getDrawableUrl(id);
        if(drawableUrl != null) {
            BitmapDrawable bitmapDrawable = ((MailApplication) mDataManager.getApplicationContext()).getImageLoader().
                    getCache().get((Object) new ImageRequest(drawableUrl).getKey());
            if(bitmapDrawable == null) {
                executeLoadImageCommand(mDataManager.getApplicationContext(), drawableUrl, getKeyByResId(id));
            } else {
                observer.onFinishLoading(bitmapDrawable);
            }
        }
    }

    /**
     * The list stays in the map even when it becomes empty, which is why refreshResources checks
     * isEmpty before loading.
     */
    public void unregisterDrawableObserver(int id, DrawableLoadingObserver observer) {
        ResourceKey key = getKeyByResId(id);
        if(mDrawableObservers.containsKey(key)) {
            mDrawableObservers.get(key).remove(observer);
        }
    }

    /**
     * Pair supplies equals and hashCode over both members, so map lookups depend on the equals and
     * hashCode of ResourceConfiguration below.
     */
    public static class ResourceKey extends Pair<String, ResourceKey.ResourceConfiguration> {

        public ResourceKey(String first, ResourceConfiguration second) {
            super(first, second);
        }

        public static class ResourceConfiguration {
            private final String mScreenSizeType;

            public ResourceConfiguration(String screenSizeType) {
                mScreenSizeType = screenSizeType;
            }

            /**
             * Equality uses the screen-size type alone; TextUtils.equals treats two nulls as
             * equal.
             */
            @Override
            public boolean equals(Object o) {
                if(!(o instanceof MailResources.ResourceKey.ResourceConfiguration)) {
                    return false;
                }
                final ResourceKey.ResourceConfiguration conf = (ResourceKey.ResourceConfiguration)o;
                return TextUtils.equals(mScreenSizeType, conf.mScreenSizeType);
            }

            @Override
            public int hashCode() {
                return mScreenSizeType.hashCode();
            }
        }
    }

    public class ConfigurationContentObserver extends ResourceObserver {

        private ConfigurationContent mContent;

        public ConfigurationContentObserver() {
            super("vnd.android.cursor.dir/vnd.aol.mail.login.app.content.configuration",
                    "vnd.android.cursor.item/vnd.aol.mail.login.app.content.configuration");
        }

        /**
         * Reloads the configuration from the data manager on every change and pushes it into the
         * cache.
         */
        @Override
        public void onChanged() {
            mContent = mDataManager.getConfiguration();
            refreshResources(mContent);
        }

        /**
         * Adds strings and drawables to the memcache; for each drawable whose key already has
         * observers, a new download starts so those observers get the new image. The analytics
         * check below runs even when content is null.
         */
        @Analytics
        private void refreshResources(ConfigurationContent content) {
            if (content != null) {
                for (StringResEntry entry : content.getStrings()) {
                    putString(entry);
                }
                for (DrawableResEntry entry : content.getDrawables()) {
                    putDrawable(entry);
                    final ResourceKey.ResourceConfiguration conf = new ResourceKey.ResourceConfiguration(entry.getScreenSizeType());
                    // The entry key is converted so that the resulting ResourceKey can equal the
                    // one getKeyByResId builds for the same drawable.
                    final String resKey = ResourceMemcacheImpl.convertDrawableResId(entry.getKey());
                    ResourceKey key = new ResourceKey(resKey, conf);

                    if(mDrawableObservers.containsKey(key) && !mDrawableObservers.get(key).isEmpty()) {
                        executeLoadImageCommand(getContext(), entry.getDrawableUrl(), key);
                    }
                }
            }

            Context context = getContext();
            Map<String, String> param = new LinkedHashMap<>();
            LoginActivity.ConfigChecker checker = new LoginActivity.ConfigChecker();
            boolean isFound = checker.check(content);
            param.put("mail_resources", String.valueOf(isFound));
            // The event is gated on isFound from the checker, while the parameter sent carries the
            // return value of check.
            boolean isResourceFound = checker.isFound();

            // No event is sent from an AnalyticsExempt context or when the checker found the
            // resources.
            if(!(context instanceof AnalyticsExempt) && !isResourceFound) {
                AnalyticsTracker.get(context).send("Config_content_not_found_event_Error", param);
            }
        }

        Context getContext() {
            return mDataManager.getApplicationContext();
        }

    }

    /**
     * Hands the work to TaskExecutor with ConnectionQuality.GOOD paired with the callable. The
     * callable builds a LoadImageCommand for the URL and runs it wrapped in LoadImageAsyncTaskCmd,
     * which carries the key used to notify observers.
     */
    private void executeLoadImageCommand(final Context context, final String pictureUrl, final ResourceKey key) {
        new TaskExecutor.Builder<Void>(context).setQuality(ConnectionQuality.GOOD, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final LoadImageCommand loadImageCommand = new LoadImageCommand(context, new LoadImageCommand.Params(pictureUrl));
                new LoadImageAsyncTaskCmd(loadImageCommand, key).execute();
                return null;
            }
        }).build().execute();
    }

    private class LoadImageAsyncTaskCmd extends CommandWrapper {

        private final ResourceKey mResourceKey;

        public LoadImageAsyncTaskCmd(MailCommand<?, ?> command, ResourceKey key) {
            super(command);
            mResourceKey = key;
        }

        /**
         * Checks the wrapped command type before casting. Observers are notified only for a
         * non-null drawable and only if the key is still in the map, and the copy-on-write list
         * lets observers unregister during the loop.
         */
        @Override
        protected void onAsyncCommandCompleted() {
            MailCommand command = getmCommand();
            if(command instanceof LoadImageCommand) {
                LoadImageCommand cmd = (LoadImageCommand) command;
                BitmapDrawable bitmapDrawable = cmd.getResult().getDrawable();
                if(bitmapDrawable != null && mDrawableObservers.containsKey(mResourceKey)) {
                    for (DrawableLoadingObserver observer : mDrawableObservers.get(mResourceKey)) {
                        observer.onFinishLoading(bitmapDrawable);
                    }
                }
            }
        }
    }

    /**
     * Callback for a resolved drawable; it can be called at once from registerDrawableObserver or
     * later, after a download completes.
     */
    public interface DrawableLoadingObserver {
        void onFinishLoading(BitmapDrawable bitmapDrawable);
    }

}
