/*
 * Saves a login and password through Google's Credentials API. The credential is built in the
 * constructor. onExecute builds a client around a SaveCallback, hands the client to that callback,
 * starts connecting, and returns null at once without waiting for the save. The callback issues
 * the save once connected and disconnects the client when the connection fails or when the save's
 * status arrives.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Offers the login and password of a sign-in to Smart Lock, so the device can fill them in next
 * time. The save happens once the Smart Lock client has connected; its outcome is only logged.
 */
@LogConfig(logLevel = Level.D, logTag = "StoreCredentialsCommand")
public class StoreCredentialsCommand extends MailCommand<MailboxContext, Void> {

    private static final Log LOG = Log.getLog(StoreCredentialsCommand.class);

    private final Context context;
    private final Credential credential;

    public StoreCredentialsCommand(Context context, MailboxContext mailboxContext, String login, String password) {
        super(mailboxContext);
        // The application context is kept because the client may call back after the command has
        // returned.
        this.context = context.getApplicationContext();
        this.credential = new Credential.Builder(login).setPassword(password).build();
    }

    @Override
    protected Void onExecute(CommandContext commandContext) {
        SaveCallback callback = new SaveCallback(credential);
        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(callback)
                .addOnConnectionFailedListener(callback)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        // The client must be set before connect, since onConnected, onConnectionFailed and
        // onResult all use it.
        callback.client = client;
        client.connect();
        return null;
    }

    private static class SaveCallback implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {
        private final Credential credential;
        private GoogleApiClient client;

        SaveCallback(Credential credential) {
            this.credential = credential;
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // The save's Status comes back to this same object through onResult.
            Auth.CredentialsApi.save(client, credential).setResultCallback(this);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // A suspension is only logged, and the client is left as it is.
            LOG.d("onConnectionSuspended " + cause);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            LOG.d("Credentials not stored: " + result);
            // Nothing more can happen after a failed connection, so the client is released.
            client.disconnect();
        }

        @Override
        public void onResult(Status status) {
            LOG.d("Credentials stored, status = " + status);
            // The outcome is only logged, whether the save succeeded or not, and the client is
            // then released.
            client.disconnect();
        }
    }
}
