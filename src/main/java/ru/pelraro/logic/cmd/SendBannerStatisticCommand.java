package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reports that a banner was shown. No ad network is reachable here, so the event is recorded
 * locally, in the log. The result is OK.
 */
@LogConfig(logLevel = Level.D, logTag = "SendBannerStatisticCommand")
public class SendBannerStatisticCommand extends MailCommand<AdvertisingBanner, CommandStatus<?>> {

    private static final Log log = Log.getLog(SendBannerStatisticCommand.class);

    public SendBannerStatisticCommand(Context context, AdvertisingBanner banner) {
        super(banner);
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        log.d("Banner shown: " + getParams().getId());
        return new CommandStatus.OK<>();
    }
}
