package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Asks the server about the user's cloud storage; OK carries its {@link CloudInfo}.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "cloud", "info"})
public class GetCloudInfoCommand extends BaseServerCommand<ServerCommandEmailParams, GetCloudInfoCommand.CloudInfo> {

    public GetCloudInfoCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected CloudInfo onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getResponseBody());
            return new CloudInfo(body.getBoolean("has_account"), body.optString("type", null),
                    body.optString("status", null), body.optLong("total"), body.optLong("used"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * The cloud storage as the server tells it: whether the user has one, its kind ("free",
     * "paid"), its status ("active", "blocked", "frozen", "disabled", "expired"; null when not told)
     * and the space in bytes.
     */
    public static class CloudInfo {

        private final boolean hasAccount;
        private final String accountType;
        private final String status;
        private final long totalSpace;
        private final long usedSpace;

        public CloudInfo(boolean hasAccount, String accountType, String status, long totalSpace, long usedSpace) {
            this.hasAccount = hasAccount;
            this.accountType = accountType;
            this.status = status;
            this.totalSpace = totalSpace;
            this.usedSpace = usedSpace;
        }

        public boolean hasAccount() {
            return hasAccount;
        }

        public String getAccountType() {
            return accountType;
        }

        public String getStatus() {
            return status;
        }

        public long getTotalSpace() {
            return totalSpace;
        }

        public long getUsedSpace() {
            return usedSpace;
        }
    }
}
