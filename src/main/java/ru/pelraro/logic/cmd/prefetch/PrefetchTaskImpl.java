/*
 * Wraps one batch prefetch of a single folder and logs how long the whole run took. The folder is
 * the one CommonDataManager reports as current when the task is constructed. Switching folders
 * later does not change what this task fetches.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.Collections;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.PrefetchBatchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.TimeUtils;

/**
 * Prefetches the folder on screen of the mailbox in the background ({@link PrefetchBatchCommand});
 * the clock times it for the log.
 */
@LogConfig(logLevel = Level.D, logTag = "PrefetchTaskImpl")
public class PrefetchTaskImpl extends PrefetchCommand {

    private static final Log LOG = Log.getLog(PrefetchTaskImpl.class);

    private final MailboxContext mailboxContext;
    private final TimeUtils.Clock clock;

    public PrefetchTaskImpl(Context context, MailboxContext mailboxContext, TimeUtils.Clock clock) {
        this.mailboxContext = mailboxContext;
        this.clock = clock;
        long folderId = CommonDataManager.from(context).getCurrentFolderId();
        // A one-element folder list, sent with the background initiator.
        addCommand(new PrefetchBatchCommand(context, mailboxContext, Collections.singletonList(folderId), RequestInitiator.BACKGROUND));
    }

    @Override
    protected Object onExecute(CommandContext context) {
        // Elapsed time is the end reading minus the start reading of the same clock, taken around
        // the base class's execution. For example, a start of 1000 and an end of 1350 logs 350 ms.
        long start = clock.currentTimeMillis();
        Object result = super.onExecute(context);
        LOG.d("Prefetch of " + mailboxContext.getProfile().getLogin() + " took " + (clock.currentTimeMillis() - start) + " ms");
        return result;
    }
}
