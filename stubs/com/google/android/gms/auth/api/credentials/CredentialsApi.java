package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stands in for Google Play services' Smart Lock CredentialsApi. Without Play services no client
 * is connected, so every call ends with API_NOT_CONNECTED and nothing is stored.
 */
public class CredentialsApi {

    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        return notConnected();
    }

    public PendingResult<Status> disableAutoSignIn(GoogleApiClient client) {
        return notConnected();
    }

    private PendingResult<Status> notConnected() {
        return new PendingResult<>(new Status(Status.API_NOT_CONNECTED));
    }
}
