package ru.pelraro.logic.shrink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.sqlitehelper.MailDatabaseHelper;
import ru.pelraro.logic.cmd.ShrinkDatabaseCommand;
import ru.pelraro.logic.shrink.TransferImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Shrinks the mail database when the shrink alarm goes off ({@link #ACTION_SHRINK}): all its tables
 * are handed to the shrink transfer, on the arbiter's database executor.
 */
@LogConfig(logLevel = Level.D, logTag = "ShrinkAlarmReceiver")
public class ShrinkAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_SHRINK = "aol.mail.login.app.action.SHRINK_DATABASE";

    private static final Log LOG = Log.getLog(ShrinkAlarmReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.d("Shrink alarm");
        Context app = context.getApplicationContext();
        MailDatabaseHelper helper = (MailDatabaseHelper) MailContentProvider.getDataBaseHelper(app, "aol.mail.login.app.content");
        new ShrinkDatabaseCommand(app, helper, new TransferImpl(MailDatabaseHelper.getTables())).execute(Arbiter.from(app));
    }
}
