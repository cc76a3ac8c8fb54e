package ru.pelraro.logic.sync;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.server.SendRadarLogsCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.LogSnapshotProvider;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.Locator;

/**
 * Sends the latest lines of the application's log to the radar; done when the server took them.
 */
public class SendRadarLogsJob implements Job {

    @Override
    public boolean run(Context context) throws Exception {
        String logs = TextUtils.join("\n", Locator.from(context).locate(LogSnapshotProvider.class).getLines());
        Object status = new SendRadarLogsCommand(context, logs).execute(Arbiter.from(context)).get();
        return status instanceof CommandStatus.OK;
    }
}
