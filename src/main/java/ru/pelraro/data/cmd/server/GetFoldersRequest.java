/*
 * Turns the answer of api/v1/folders into MailBoxFolder entities. The body must be a JSON object
 * with a folders array holding one object per folder. Each entity gets the account's login, its
 * counts and its position in the array. Any JSON fault fails the whole command with a
 * PostExecuteException, not a partial list.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Loads the folders of the mailbox from the server; OK carries them in the server's order.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "folders"})
public class GetFoldersRequest extends BaseServerCommand<ServerCommandEmailParams, List<MailBoxFolder>> {

    public GetFoldersRequest(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected List<MailBoxFolder> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray items = new JSONObject(response.getResponseBody()).getJSONArray("folders");
            // The list is sized to the array, since every item becomes exactly one folder.
            List<MailBoxFolder> folders = new ArrayList<>(items.length());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Name and id are required: getString and getLong throw if either is missing.
                MailBoxFolder folder = new MailBoxFolder(item.getString("name"), item.getLong("id"));
                folder.setAccountName(getLogin());
                // optInt gives 0 when messages, unread or access_type is absent.
                folder.setMessagesCount(item.optInt("messages"));
                folder.setUnreadMessagesCount(item.optInt("unread"));
                folder.setAccessType(item.optInt("access_type"));
                // The index records the server's order: the third item gets index 2.
                folder.setIndex(i);
                folders.add(folder);
            }
            return folders;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
