/*
 * Turns a map from thread id to folder id into two parallel comma-separated POST fields, "ids" and
 * "folders". Builder collects the map in insertion order, so position i in both strings refers to
 * the same thread.
 */
package ru.pelraro.data.cmd.server;

import android.text.TextUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * The threads a thread request posts, each with its target folder.
 */
public class ThreadPostBaseParams extends ServerCommandEmailParams {

    private final Map<String, Long> threads;

    @Param(method = HttpMethod.POST, name = "ids")
    private final String ids;

    @Param(method = HttpMethod.POST, name = "folders")
    private final String folders;

    public ThreadPostBaseParams(MailboxContext mailboxContext, Map<String, Long> threads) {
        super(mailboxContext);
        this.threads = threads;
        // Both joins walk the same map, so keys and values line up. For example, {t1→5, t2→7}
        // gives ids "t1,t2" and folders "5,7".
        this.ids = TextUtils.join(",", threads.keySet());
        this.folders = TextUtils.join(",", threads.values());
    }

    /**
     * This is the key set of the map passed to the constructor, not a copy.
     */
    public Collection<String> getThreadIds() {
        return threads.keySet();
    }

    public static class Builder {

        private final Map<String, Long> threads = new LinkedHashMap<>();

        public Builder add(MailThreadRepresentation thread, long folderId) {
            // Adding the same thread again keeps its first position but takes the last folder id.
            threads.put(thread.getMailThreadId(), folderId);
            return this;
        }

        public Map<String, Long> build() {
            // Returns a copy, so later calls to add don't change a map already built.
            return new LinkedHashMap<>(threads);
        }
    }
}
