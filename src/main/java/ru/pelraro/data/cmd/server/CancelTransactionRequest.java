/*
 * Sends transaction_id as a POST form field, which also makes the request a POST, to the payments
 * cancel path with the TORNADO token. On success there is nothing to read.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Cancels the payment transaction of the id on the server; one it refuses (400: already done or
 * unknown) gives BAD_REQUEST.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "payments", "cancel"})
public class CancelTransactionRequest extends BaseServerCommand<CancelTransactionRequest.Params, Void> {

    public CancelTransactionRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        // Nothing in the reply body is read; the OK result carries null.
        return null;
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * A null transactionId drops the field, which leaves a GET request with no body.
         */
        @Param(method = HttpMethod.POST, name = "transaction_id")
        private final String transactionId;

        public Params(MailboxContext mailboxContext, String transactionId) {
            super(mailboxContext);
            this.transactionId = transactionId;
        }
    }
}
