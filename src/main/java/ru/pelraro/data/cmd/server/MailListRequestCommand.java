/*
 * Fetches one page of a folder's message list with a GET to cgi-bin/checknew, built from the
 * folder id, count and offset in Params. parseResponse reads the JSON array body, taking folders
 * from index 8 and messages from index 9, and stores the account name and folder list in fields;
 * isFolderPresent reads that folder list, so it only works after a parse. The delegate from
 * createDelegate turns a successful response into OK, a folder-not-found error or a parse error,
 * and records folder access denials with the folders manager.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.cmd.server.parser.MailMessageParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(segments = {"cgi-bin", "checknew"})
@LogConfig(logLevel = Level.D, logTag = "MailListRequestCommand")
@Deprecated
public class MailListRequestCommand extends GetServerRequest {

    private static final Log log = Log.getLog(MailListRequestCommand.class);

    private String accountName;
    private List<MailBoxFolder> folders;

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        // Builds a new delegate on each call rather than caching one.
        return createDelegate();
    }

    public static class Params extends BaseServerCommandParams {
        final long mFolderId;
        private final int mCount;
        private final int mStartMsgIndex;

        /**
         * @param count         количество писем, которые нужно получить
         * @param startMsgIndex число, с которого надо получать письма(т.е. offset)
         * @param folderId      id папки с которой надо получать письма
         */
        public Params(MailboxContext params, int count, int startMsgIndex, long folderId) {
            super(params);
            mCount = count;
            mStartMsgIndex = startMsgIndex;
            mFolderId = folderId;
        }

        /**
         * Equal only for the same concrete class, equal base params, and identical count, offset
         * and folder id; hashCode mixes the same fields so equal params hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (mCount != params.mCount) return false;
            if (mFolderId != params.mFolderId) return false;
            if (mStartMsgIndex != params.mStartMsgIndex) return false;
            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mCount;
            result = 31 * result + mStartMsgIndex;
            // Folds the long id into an int by XOR of its high and low halves; for example id
            // 0x100000005 gives 0x100000004, which casts to 4.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            return result;
        }
    }

    public static class MailListResult {
        private final List<MailMessage> messages;
        private final List<MailBoxFolder> folders;

        public MailListResult(List<MailMessage> messages, List<MailBoxFolder> folders) {
            this.messages = messages;
            this.folders = folders;
        }
    }

    @Override
    @Analytics
    protected Object onPostExecuteRequest(NetworkCommand.Response requestResult) throws NetworkCommand.PostExecuteException {
        // Same parsing path as the delegate's onResponseOk, but without the folder-existence
        // check.
        return parseResponse(requestResult);
    }

    // Linear scan of the folders from the last parse; folders is only assigned in parseResponse,
    // so call this after it. Because parseResponse drops folder 500003, a request for that folder
    // always gets false here.
    boolean isFolderPresent() {
        for (MailBoxFolder mailBoxFolder : folders) {
            if (mailBoxFolder.getId() == ((Params) getParams()).mFolderId) {
                return true;
            }
        }
        return false;
    }

    protected ServerStatusChecker<Params, MailListResult>.ResponseDelegate createDelegate() {
        return new ServerStatusChecker.LegacyResponseDelegate() {
            @Override
            public CommandStatus<?> onResponseOk(NetworkCommand.Response requestResult) {
                try {
                    // Parsing must come first, since it fills the folder list that isFolderPresent
                    // checks. A response that parses but lacks the requested folder becomes
                    // ERROR_FOLDER_NOT_EXIST carrying that id; a JSON failure becomes a plain
                    // ERROR wrapping the exception.
                    MailListResult result = parseResponse(requestResult);
                    if (!isFolderPresent()) {
                        return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(((Params) getParams()).mFolderId);
                    }
                    return new CommandStatus.OK<>(result);
                } catch (NetworkCommand.PostExecuteException e) {
                    return new CommandStatus.ERROR<>(e);
                }
            }

            @Override
            public CommandStatus<?> onFolderAccessDenied() {
                // Records the denial for the requested folder, then reports it with the same id.
                getFoldersManager().markFolderAccessDenied(((Params) getParams()).mFolderId);
                return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(((Params) getParams()).mFolderId);
            }
        };
    }

    @Analytics
    protected MailListResult parseResponse(NetworkCommand.Response requestResult) throws NetworkCommand.PostExecuteException {
        MailListResult result;
        // Kept in a field and stamped on every folder and message parsed below, tying them to the
        // current login.
        accountName = getLogin();
        try {
            JSONArray fullResponse = new JSONArray(requestResult.getResponseBody());
            // Any JSONException, from a body that is not an array, a missing index 8 or 9, or a
            // non-array entry, is rethrown as PostExecuteException, so no partial result is
            // returned.
            final JSONArray folders = fullResponse.getJSONArray(8);
            int count = folders.length();
            // Replaced on every parse, so isFolderPresent sees only the latest response's folders.
            this.folders = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONArray jsonArray = folders.getJSONArray(i);
                final MailBoxFolder folder = new MailBoxFolder(jsonArray);
                // The account name is set before the id test, so a skipped folder is still fully
                // built before being dropped.
                folder.setAccountName(accountName);
                // folder 500003 is left out of the list
                if (folder.getId() == 500003L) {
                    continue;
                }
                this.folders.add(folder);
            }
            final JSONArray msgs = fullResponse.getJSONArray(9);
            count = msgs.length();
            final List<MailMessage> mailMessages = new ArrayList<>();
            final MailMessageParser parser =
                    new MailMessageParser(accountName, 0);
            for (int i = 0; i < count; i++) {
                MailMessage mailMessage = parser.parse(msgs.getJSONArray(i));
                mailMessages.add(mailMessage);
            }
            result = new MailListResult(mailMessages, this.folders);
        } catch (JSONException e) {
            log.e("whtf???", e);
            throw new NetworkCommand.PostExecuteException(e);
        }
        Context context = getContext();
        LinkedHashMap<String, String> extraParams = new LinkedHashMap<>();
        // The event is tracked only when the context is not an AnalyticsContext, with an empty
        // parameter map, and only after a successful parse, since a JSON failure throws before
        // this point.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("MailListRequest_Event", extraParams);
        }
        return result;
    }

    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) throws NetworkCommand.BadSessionException {
        // Example: folder 5, count 20, offset 40 appends
        // force=1&sortby=D&folder=5&count=20&start_msg=40&mobile=1&noF=N&noMsg=N, in that order.
        return builder
                .appendQueryParameter("force", String.valueOf(1))
                .appendQueryParameter("sortby", "D")
                .appendQueryParameter("folder", String.valueOf(((Params) getParams()).mFolderId))
                .appendQueryParameter("count", String.valueOf(((Params) getParams()).mCount))
                .appendQueryParameter("start_msg", String.valueOf(((Params) getParams()).mStartMsgIndex))
                .appendQueryParameter("mobile", String.valueOf(1))
                .appendQueryParameter("noF", "N")
                .appendQueryParameter("noMsg", "N")
                .build();
    }

    // Protected and passes null for both superclass arguments, so instances come from subclasses
    // or this package.
    protected MailListRequestCommand() {
        super(null, null);
    }
}
