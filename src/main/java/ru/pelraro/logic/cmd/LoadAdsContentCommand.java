package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Collections;

import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.server.AdvertisingResult;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Loads the ad contents for a place. No ad network is reachable here, so the ad server's answer
 * is always empty: the result is OK with an AdvertisingResult without contents, stamped now.
 */
public class LoadAdsContentCommand extends MailCommand<AdvertisingContentInfo, CommandStatus<?>> {

    public LoadAdsContentCommand(Context context, AdvertisingContentInfo info) {
        super(info);
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        return new CommandStatus.OK<>(new AdvertisingResult(
                Collections.<AdvertisingContent<?>>emptyList(), System.currentTimeMillis()));
    }
}
