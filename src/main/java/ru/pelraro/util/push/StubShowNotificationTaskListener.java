package ru.pelraro.util.push;

import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The listener the start registers: it only logs the new mails shown.
 */
@LogConfig(logLevel = Level.D, logTag = "StubShowNotificationTaskListener")
public class StubShowNotificationTaskListener implements ShowNotificationTaskListener {

    private static final Log LOG = Log.getLog(StubShowNotificationTaskListener.class);

    @Override
    public void onNotificationsShown(String login, List<String> messageIds) {
        LOG.d("New mails shown for " + login + ": " + messageIds);
    }
}
