/*
 * Wraps registering and unregistering a broadcast receiver as Operation objects bound to the
 * application context, so nothing happens until execute is called and it can be run later or
 * again. The register operation catches and logs any RuntimeException from registerReceiver. The
 * unregister operation catches only IllegalArgumentException, which the platform throws for a
 * receiver that is not registered; any other failure still reaches the caller.
 */
package ru.pelraro.utils.safeutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Registers and unregisters broadcast receivers with the application context; a receiver that is
 * not registered is logged, not thrown.
 */
@LogConfig(logLevel = Level.D, logTag = "SafeReceiverRegistrar")
public class SafeReceiverRegistrar {

    private static final Log LOG = Log.getLog(SafeReceiverRegistrar.class);

    public interface Operation {
        void execute();
    }

    private final Context context;

    private SafeReceiverRegistrar(Context context) {
        // Every call goes through the application context, so a receiver registered by one
        // registrar can be unregistered by another.
        this.context = context.getApplicationContext();
    }

    public static SafeReceiverRegistrar from(Context context) {
        return new SafeReceiverRegistrar(context);
    }

    /**
     * Each execute registers once more.
     */
    public Operation register(final BroadcastReceiver receiver, final IntentFilter filter) {
        return new Operation() {
            @Override
            public void execute() {
                try {
                    context.registerReceiver(receiver, filter);
                } catch (RuntimeException e) {
                    LOG.w("Receiver " + receiver + " is not registered", e);
                }
            }
        };
    }

    public Operation unregister(final BroadcastReceiver receiver) {
        return new Operation() {
            @Override
            public void execute() {
                try {
                    // Only IllegalArgumentException is caught here.
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    LOG.w("Receiver " + receiver + " is not registered", e);
                }
            }
        };
    }
}
