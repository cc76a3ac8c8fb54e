package ru.pelraro.util.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.sync.DirectIntentReceiver;
import ru.pelraro.sync.PollLocalPushesService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Keeps new mail coming in the background: it updates the push transport and, while the push
 * service can't be used, has the accounts' new mail polled ({@link PollLocalPushesService}, which
 * {@link DirectIntentReceiver} runs) every fetch period of the configuration; with push, or a
 * period of 0, nothing is polled.
 */
@LogConfig(logLevel = Level.D, logTag = "PushUpdater")
public class PushUpdater {

    private static final Log LOG = Log.getLog(PushUpdater.class);

    private final Context context;
    private final PushMessagesTransport transport;

    public PushUpdater(Context context, PushMessagesTransport transport) {
        this.context = context.getApplicationContext();
        this.transport = transport;
    }

    public void update() {
        transport.update();
        long period = ConfigurationRepository.from(context).getConfiguration().getFetchPeriod() * 1000L;
        PendingIntent poll = PendingIntent.getService(context, 0, new Intent(context, DirectIntentReceiver.class)
                        .putExtra("extra_service_class", PollLocalPushesService.class.getName())
                        .putExtra("extra_service_tag", "poll_local_pushes")
                        .putExtra("extra_is_recurring", true),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(poll);
        if (!transport.isAvailable() && period > 0) {
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + period, period, poll);
            LOG.d("New mail is polled every " + period + " ms");
        }
    }
}
