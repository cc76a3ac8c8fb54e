/*
 * Drains the stored ad tracking urls in three steps chained by onExecuteCommand: one select of
 * every stored row, then one tracking request per row, then a delete for each row whose request
 * was answered. Selects and deletes share one database command class and are told apart by whether
 * a url is given.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import javax.annotation.Nullable;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.cmd.server.TrackAdvertisingUrlCommand;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends the ads' tracking urls that the recorded actions stored: each stored url is requested,
 * and dropped from the database once the server answered it (OK or a redirect); the others stay
 * for the next run.
 */
@LogConfig(logLevel = Level.D, logTag = "ProcessAdsActionsCmd")
public class ProcessAdsActionsCommand extends MailCommandBase {

    private static final Log LOG = Log.getLog(ProcessAdsActionsCommand.class);

    private final Context context;

    public ProcessAdsActionsCommand(Context context) {
        this.context = context;
        // A null url makes this the select-all step.
        addCommand(new AdvertisingUrlsDbCmd(context, null));
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext commandContext) {
        R result = super.onExecuteCommand(command, commandContext);
        // The null params check matches the select only; delete commands of the same class, which
        // carry a url, fall through both branches.
        if (command instanceof AdvertisingUrlsDbCmd && command.getParams() == null
                && DatabaseCommand.statusOK(result)) {
            // Each row gets its own request, queued to run after this command.
            for (AdvertisingUrl url : ((DatabaseCommand.Result<AdvertisingUrl, Long>) result).getList()) {
                addCommand(new TrackUrlCommand(context, url));
            }
        } else if (command instanceof TrackUrlCommand) {
            // The row entity travels in the params, so the delete removes exactly the row that was
            // sent.
            AdvertisingUrl url = ((TrackUrlCommand) command).getParams().url;
            // Any other status leaves the row stored, so the next run requests it again.
            if (ServerStatusChecker.statusOK(result) || ServerStatusChecker.statusRedirect(result)) {
                addCommand(new AdvertisingUrlsDbCmd(context, url));
            } else {
                LOG.w("Tracking url not sent, kept for later: " + url.getUrl());
            }
        }
        return result;
    }

    private static class TrackUrlCommand extends TrackAdvertisingUrlCommand<UrlParams> {
        TrackUrlCommand(Context context, AdvertisingUrl url) {
            super(context, new UrlParams(url));
        }
    }

    private static class UrlParams extends TrackAdvertisingUrlCommand.Params {
        private final AdvertisingUrl url;

        UrlParams(AdvertisingUrl url) {
            // Only the url string goes to the server request; the entity is kept beside it for the
            // delete.
            super(null, url.getUrl());
            this.url = url;
        }
    }

    /**
     * Without a url, selects every stored tracking url; with one, deletes it.
     */
    private static class AdvertisingUrlsDbCmd extends DatabaseCommand<AdvertisingUrl, AdvertisingUrl, Long> {
        AdvertisingUrlsDbCmd(Context context, AdvertisingUrl url) {
            super(context, AdvertisingUrl.class, url);
        }

        @Override
        public Result2<AdvertisingUrl, Long> onExecute(Dao<AdvertisingUrl, Long> dao) throws SQLException {
            // Without a url the result carries every stored row.
            if (getParams() == null) {
                return new Result2<>(dao.queryForAll());
            }
            // The result carries the count of rows deleted.
            return new Result2<>(dao.delete(getParams()));
        }
    }
}
