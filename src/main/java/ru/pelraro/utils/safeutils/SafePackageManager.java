package ru.pelraro.utils.safeutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the package manager without letting its failures (a package that is not installed, the
 * package manager gone) reach the caller: each answer is a {@link Result}.
 */
@LogConfig(logLevel = Level.D, logTag = "SafePackageManager")
public class SafePackageManager {

    private static final Log LOG = Log.getLog(SafePackageManager.class);

    private interface Query<T> {
        T run(PackageManager manager) throws Exception;
    }

    private final PackageManager packageManager;

    private SafePackageManager(Context context) {
        packageManager = context.getApplicationContext().getPackageManager();
    }

    public static SafePackageManager from(Context context) {
        return new SafePackageManager(context);
    }

    public Result<PackageInfo> getPackageInfo(final String packageName, final int flags) {
        return query(new Query<PackageInfo>() {
            @Override
            public PackageInfo run(PackageManager manager) throws Exception {
                return manager.getPackageInfo(packageName, flags);
            }
        });
    }

    public Result<ResolveInfo> resolveActivity(final Intent intent, final int flags) {
        return query(new Query<ResolveInfo>() {
            @Override
            public ResolveInfo run(PackageManager manager) {
                return manager.resolveActivity(intent, flags);
            }
        });
    }

    public Result<List<ResolveInfo>> queryIntentActivities(final Intent intent, final int flags) {
        return query(new Query<List<ResolveInfo>>() {
            @Override
            public List<ResolveInfo> run(PackageManager manager) {
                return manager.queryIntentActivities(intent, flags);
            }
        });
    }

    private <T> Result<T> query(Query<T> query) {
        try {
            return new Result<>(query.run(packageManager), null);
        } catch (Exception e) {
            LOG.w("Package manager query failed", e);
            return new Result<>(null, e);
        }
    }

    /**
     * An answer of the package manager, or the failure that came instead.
     */
    public static final class Result<T> {
        private final T value;
        private final Exception failure;

        Result(T value, Exception failure) {
            this.value = value;
            this.failure = failure;
        }

        /**
         * @return this answer, or {@code defaultValue} in place of a failure
         */
        public Result<T> withDefault(T defaultValue) {
            return failure == null ? this : new Result<>(defaultValue, null);
        }

        /**
         * @throws IllegalStateException carrying the failure, if the query failed
         */
        public T get() {
            if (failure != null) {
                throw new IllegalStateException(failure);
            }
            return value;
        }
    }
}
