package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.cmd.LoadAdsContentCommand;

/**
 * Brings the ad contents of the mail list up to date in the background: loads them for the list's
 * place on the arbiter and waits for the answer.
 */
public class AdvertisingSyncCommand {

    private final Context context;

    public AdvertisingSyncCommand(Context context) {
        this.context = context.getApplicationContext();
    }

    public CommandStatus<?> execute() {
        try {
            return new LoadAdsContentCommand(context, new BannersAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.MESSAGE)))
                    .execute(Arbiter.from(context)).get();
        } catch (InterruptedException | ExecutionException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }
}
