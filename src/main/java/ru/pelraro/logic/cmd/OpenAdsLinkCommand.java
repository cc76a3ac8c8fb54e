/*
 * Resolves an advertising URL to an app-store link by following server-reported redirects.
 * processUrl either finishes at once with an OK carrying a store URL or queues a tracking request
 * at the front of the queue. onExecuteCommand inspects each tracking result and then follows the
 * redirect through processUrl, finishes with OK, or finishes with ERROR.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.cmd.server.TrackAdvertisingUrlCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OpenAdsLinkCmd")
public class OpenAdsLinkCommand extends MailCommandBase {

    private static final Log LOG = Log.getLog(OpenAdsLinkCommand.class);

    private final Context context;
    /**
     * Counts processUrl calls; the constructor's call makes it 1 before any request runs.
     */
    private int redirectCount;

    public OpenAdsLinkCommand(Context context, String adsUrl) {
        this.context = context;
        processUrl(adsUrl);
    }

    private void processUrl(String url) {
        redirectCount++;
        if (isMarketUrl(url)) {
            setResult(new CommandStatus.OK<String>(url));
        } else {
            addCommandAtFront(new TrackAdvertisingUrlCommand<>(context, new TrackAdvertisingUrlCommand.Params(null, url)));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext contextCommand) {
        R result = super.onExecuteCommand(command, contextCommand);
        CommandStatus commandStatus = (CommandStatus) result;
        // Trace: the first request runs with count 1, and redirects seen at counts 1 to 5 each
        // queue another request, so up to six requests run. A redirect seen at count 6, or any
        // non-redirect result, ends with ERROR.
        if (ServerStatusChecker.statusRedirect(result) && redirectCount <= 5) {
            if (!isMarketUrl((String) commandStatus.getData())) {
                processUrl((String) commandStatus.getData());
            } else {
                setResult(new CommandStatus.OK<>(commandStatus.getData()));
            }
        } else {
            setResult(new CommandStatus.ERROR<String>());
        }
        return result;
    }

    /**
     * Accepts market: scheme links and Play Store details links over http or https; null is not a
     * store URL.
     */
    private boolean isMarketUrl (String url) {
        return  url != null && (url.startsWith("market://")
                || url.startsWith("http://play.google.com/store/apps/details?")
                || url.startsWith("https://play.google.com/store/apps/details?"));
    }
}
