/*
 * Merges a folder's threads, loose messages and meta threads into one list sorted newest first and
 * cut to the page size. Message dates are gathered first so a thread can be timed by its last
 * message; messages whose thread is already listed are left out.
 */
package ru.pelraro.logic.cmd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Makes one folder's list out of its messages, threads and meta threads: the threads, the messages
 * that no listed thread holds and the meta threads, newest first (a thread and a meta thread by
 * its last message), at most the page size of them.
 */
public class MergeMailListCommand extends MailCommand<MergeMailListCommand.Params, List<FolderEntity<?>>> {

    public MergeMailListCommand(Params params) {
        super(params);
    }

    @Override
    protected List<FolderEntity<?>> onExecute(CommandContext context) {
        Params params = getParams();
        List<FolderEntity<?>> result = new ArrayList<>();
        // Maps each message id to its date; a thread's time is looked up here by its last message
        // id, and a repeated id keeps the later message's date.
        final Map<String, Date> dates = new HashMap<>();
        for (MailMessage message : params.messages) {
            dates.put(message.getId(), message.getDate());
        }
        // Collected before the messages are filtered, so each message can be checked against every
        // given thread.
        Set<String> threadIds = new HashSet<>();
        List<FolderEntity<?>> items = new ArrayList<>();
        for (MailThreadRepresentation thread : params.threads) {
            threadIds.add(thread.getMailThreadId());
            items.add(thread);
        }
        for (MailMessage message : params.messages) {
            // A message is shown on its own only when its thread is not among the given threads.
            if (!threadIds.contains(message.getMailThreadId())) {
                items.add(message);
            }
        }
        // The meta threads the loader gives for the folder (the Inbox's, of other folders).
        items.addAll(params.metaThreads);
        // Compares b before a for descending time; the sort is stable, so items with equal times
        // keep the order threads, messages, meta threads.
        Collections.sort(items, new Comparator<FolderEntity<?>>() {
            @Override
            public int compare(FolderEntity<?> a, FolderEntity<?> b) {
                return Long.compare(time(b, dates), time(a, dates));
            }
        });
        // With pageSize 20 and 35 items the first 20 are kept; a pageSize of 0 or less keeps all
        // 35.
        result.addAll(params.pageSize > 0 && items.size() > params.pageSize ? items.subList(0, params.pageSize) : items);
        return result;
    }

    /**
     * A null date, or a thread whose last message is not among the given messages, yields 0 and
     * sorts to the end.
     */
    private static long time(FolderEntity<?> item, Map<String, Date> dates) {
        Date date = item instanceof MailMessage ? ((MailMessage) item).getDate()
                : item instanceof MetaThread ? ((MetaThread) item).getLastMessageDate()
                : dates.get(((MailThreadRepresentation) item).getLastMessageId());
        return date == null ? 0 : date.getTime();
    }

    public static class Params {
        private final List<MailMessage> messages;
        private final List<MailThreadRepresentation> threads;
        private final List<MetaThread> metaThreads;
        private final long folderId;
        /**
         * Zero or less means no cap on the list's length.
         */
        private final int pageSize;

        public Params(List<MailMessage> messages, List<MailThreadRepresentation> threads, List<MetaThread> metaThreads,
                      long folderId, int pageSize) {
            this.messages = messages;
            this.threads = threads;
            this.metaThreads = metaThreads;
            this.folderId = folderId;
            this.pageSize = pageSize;
        }
    }
}
