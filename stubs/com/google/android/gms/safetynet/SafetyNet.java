package com.google.android.gms.safetynet;

import android.content.Context;

/**
 * Stands in for Google Play services' SafetyNet: the entry to its device attestation.
 */
public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
