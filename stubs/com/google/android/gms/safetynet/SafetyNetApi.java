package com.google.android.gms.safetynet;

/**
 * Stands in for Google Play services' SafetyNetApi: the answer of an attestation.
 */
public interface SafetyNetApi {

    interface AttestationResponse {
        String getJwsResult();
    }
}
