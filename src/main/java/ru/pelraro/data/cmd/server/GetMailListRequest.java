package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Loads a page of the mails of a folder, of a thread or that match a search text from the server,
 * newest first; OK carries
 * the list. The body is {"messages": [{"id", "folder", "thread", "subject", "date" (seconds),
 * "unread", "flagged", "attachments" (the number of files)}, ...]}. The folder may be a virtual one
 * (all unread, all flagged, all with attachments): its mails are those of that kind in all folders.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "messages", "status"})
public class GetMailListRequest extends BaseServerCommand<GetMailListRequest.Params, List<MailMessage>> {

    private List<MetaThread> metaThreads;

    public GetMailListRequest(Context context, Params params) {
        super(context, params);
    }

    /**
     * The Inbox's meta threads the answer held ("meta_threads": [{"folder", "last_message", "date",
     * "unread", "new_emails"}, ...], none with the account's meta-thread option off); null for an
     * answer without them (any other list).
     */
    public List<MetaThread> getMetaThreads() {
        return metaThreads;
    }

    @Override
    protected List<MailMessage> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray messages = new JSONObject(response.getResponseBody()).getJSONArray("messages");
            List<MailMessage> result = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject item = messages.getJSONObject(i);
                MailMessage message = new MailMessage(item.getString("id"), getLogin(), item.getLong("folder"));
                message.setMailThreadId(item.optString("thread", null));
                message.setSubject(item.optString("subject"));
                message.setFrom(item.optString("from", null));
                message.setTo(item.optString("to", null));
                message.setDate(new Date(item.optLong("date") * 1000L));
                message.setUnread(item.optBoolean("unread"));
                message.setFlagged(item.optBoolean("flagged"));
                message.setAttachmentsCount(item.optInt("attachments"));
                message.setTransactionCategory(parseCategory(item.optString("category", "NO_CATEGORIES")));
                result.add(message);
            }
            JSONArray threads = new JSONObject(response.getResponseBody()).optJSONArray("meta_threads");
            metaThreads = threads == null ? null : new ArrayList<MetaThread>();
            for (int i = 0; threads != null && i < threads.length(); i++) {
                JSONObject item = threads.getJSONObject(i);
                metaThreads.add(new MetaThread(getLogin(), item.getLong("folder"), item.optBoolean("unread"),
                        item.optString("last_message"), new Date(item.optLong("date") * 1000L), item.optInt("new_emails")));
            }
            return result;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    private static MailItemTransactionCategory parseCategory(String name) {
        try {
            return MailItemTransactionCategory.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return MailItemTransactionCategory.NO_CATEGORIES;
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "folder")
        private final Long folderId;

        @Param(method = HttpMethod.GET, name = "thread")
        private final String threadId;

        @Param(method = HttpMethod.GET, name = "query")
        private final String query;

        @Param(method = HttpMethod.GET, name = "from")
        private String from;

        @Param(method = HttpMethod.GET, name = "to")
        private String to;

        @Param(method = HttpMethod.GET, name = "subject")
        private String subject;

        @Param(method = HttpMethod.GET, name = "offset")
        private final int offset;

        @Param(method = HttpMethod.GET, name = "limit")
        private final int limit;

        // Value is taken from getInitiator(): the initiator's name in lower case
        @Param(method = HttpMethod.GET, name = "initiator", useGetter = true)
        private final RequestInitiator initiator;

        /**
         * The mails of the folder; or (folderId null) those of the thread, or those that match the
         * query.
         */
        public Params(MailboxContext mailboxContext, Long folderId, String threadId, String query, int offset, int limit,
                      RequestInitiator initiator) {
            super(mailboxContext);
            this.query = query;
            this.initiator = initiator;
            this.folderId = folderId;
            this.threadId = threadId;
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * A search of one field: the mails whose sender, recipient or subject contains the text.
         */
        public Params setSearchFields(String from, String to, String subject) {
            this.from = from;
            this.to = to;
            this.subject = subject;
            return this;
        }

        public String getInitiator() {
            return initiator == null ? null : initiator.name().toLowerCase(Locale.ROOT);
        }
    }
}
