package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

/**
 * Stands in for Google Play services' SafetyNetClient. This build has no Play services, so an
 * attestation fails with API_NOT_CONNECTED.
 */
public class SafetyNetClient {

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return Task.forFailure(new ApiException(CommonStatusCodes.API_NOT_CONNECTED, "Play services are not on this device"));
    }
}
