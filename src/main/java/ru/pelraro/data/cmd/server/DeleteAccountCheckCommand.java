package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.UrlPath;

/**
 * Checks the code from the call to the account's phone; the server answers with the value that
 * proves the phone was confirmed.
 */
@UrlPath(segments = {"api", "v1", "user", "phone", "check"})
public class DeleteAccountCheckCommand extends AccountServerCommand<DeleteAccountConfirmCommand.Params, DeleteAccountCheckCommand.Result> {

    public DeleteAccountCheckCommand(Context context, DeleteAccountConfirmCommand.Params params) {
        super(context, params);
    }

    @Override
    protected Result onPostExecuteRequest(Response response) throws PostExecuteException {
        String value = readJson(response).optString("value", null);
        if (value == null) {
            throw new PostExecuteException("No value in the answer");
        }
        return new Result(value);
    }

    public static class Result {
        private final String value;

        public Result(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
