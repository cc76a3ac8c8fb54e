package ru.pelraro.logic.sync;

import android.content.Context;

import ru.pelraro.logic.cmd.LoadFoldersCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.utils.Locator;

/**
 * Builds the load that brings an account's local data in line with the server after a change made
 * there (a folder created, renamed or deleted).
 */
public class SyncCommandFactory {

    private final Context context;

    public SyncCommandFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SyncCommandFactory from(Context context) {
        return Locator.from(context).locate(SyncCommandFactory.class);
    }

    /**
     * The load of a page of mails of the params' container; the page of no mails the data manager
     * asks for after a folder change loads the account's folders from the server.
     */
    public MailCommand<?, ?> createLoadCommand(LoadMailsParams<?> params) {
        return new LoadFoldersCommand(context, params.getMailboxContext(), true);
    }
}
