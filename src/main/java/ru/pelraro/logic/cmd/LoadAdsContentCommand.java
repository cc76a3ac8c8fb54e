package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Loads the ad contents for a place. No ad network is reachable here, so the request fails as it
 * does without a connection, and no ad is loaded.
 */
public class LoadAdsContentCommand extends MailCommand<AdvertisingContentInfo, CommandStatus<?>> {

    public LoadAdsContentCommand(Context context, AdvertisingContentInfo info) {
        super(info);
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        return new CommandStatus.ERROR<>();
    }
}
