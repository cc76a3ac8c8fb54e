/*
 * Runs a SafetyNet attestation through Play Services and keeps the decoded JWS payload for later
 * reads. verify clears earlier state, builds a nonce and starts the request. The success listener
 * stores the payload JSON; the failure listener only logs. cancel sets a flag, and the next
 * callback then discards its result and resets state. getJwsResult stays null until a valid
 * response arrives.
 */
package ru.pelraro.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import aol.mail.login.app.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SafetyVerifyManager")
public class SafetyVerifyManager {

    private static final Log log = Log.getLog(SafetyVerifyManager.class);

    /**
     * Supplies the random bytes at the start of each nonce.
     */
    private final Random random = new SecureRandom();

    /**
     * Payload JSON of the last successful attestation; null before one arrives, after a reset, or
     * when the response could not be decoded.
     */
    @Nullable
    private String jwsResult;

    /**
     * Set by cancel and cleared by reset; it is checked only when a callback arrives.
     */
    private boolean cancelled;

    private final OnSuccessListener<SafetyNetApi.AttestationResponse> successListener = new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
        @Override
        public void onSuccess(final SafetyNetApi.AttestationResponse response) {
            // A cancelled request leaves jwsResult null and clears the flag, so the next verify
            // starts clean.
            if (cancelled) {
                log.d("SafetyNet request was cancelled");
                reset();
                return;
            }
            // Indicates communication with the service was successful.
            // Use response.getJwsResult() to get the result data.
            final String result = decodeJws(response.getJwsResult());
            if (!TextUtils.isEmpty(result)) {
                log.d("On safety verify complete");
                jwsResult = result;
            } else {
                log.w("Invalid jws response");
            }
        }
    };

    private final OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            if (cancelled) {
                log.d("SafetyNet request was cancelled");
                reset();
                return;
            }
            if (e instanceof ApiException) {
                // An error occurred while communicating with the service.
                final ApiException apiException = (ApiException) e;
                log.w("Error : Status code : " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) + ". Status message : " + apiException.getStatusMessage());
            } else {
                // A different, unknown type of error occurred.
                log.w("Error : " + e.getMessage());
            }
        }
    };

    /**
     * Comes from Locator, so every caller that asks there gets the same manager and its stored
     * result.
     */
    public static SafetyVerifyManager get(Context context) {
        //noinspection ConstantConditions
        return Locator.from(context).locate(SafetyVerifyManager.class);
    }

    public void verify(@NonNull Context context) {
        // Clearing first means getJwsResult returns null while the request is running, rather than
        // an older payload.
        reset();

        // The application context is used so the pending request does not hold on to an Activity.
        context = context.getApplicationContext();

        if (PlayServicesUtil.isAvailable(context)) {
            // The nonce is 24 random bytes followed by the package name and the current time in
            // the default charset.
            final byte[] nonce = buildNonce("aol.mail.login.app" + System.currentTimeMillis());
            final String api_key = context.getString(R.string.google_api_key);

            // run verification
            log.d("Started request in safetyNet API");
            SafetyNet.getClient(context)
                    .attest(nonce, api_key)
                    .addOnSuccessListener(successListener)
                    .addOnFailureListener(failureListener);

        } else {
            log.w("PlayServices is not available");
        }
    }

    public void cancel() {
        log.d("Cancel safetyNet request");
        cancelled = true;
    }

    @Nullable
    public String getJwsResult() {
        return jwsResult;
    }

    private void reset() {
        jwsResult = null;
        cancelled = false;
    }

    /**
     * If a write fails, it returns whatever bytes were written before the failure.
     */
    private byte[] buildNonce(String inputStr) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] sequence = new byte[24];
        random.nextBytes(sequence);
        try {
            bytes.write(sequence);
            bytes.write(inputStr.getBytes(Charset.defaultCharset()));
        } catch (IOException e) {
            return bytes.toByteArray();
        } finally {
            try {
                bytes.close();
            } catch (IOException e) {
                log.e(e.getMessage(), e);
            }
        }
        return bytes.toByteArray();
    }

    // Extracts the JSON payload (second part) of a JWS string
    @Nullable
    private String decodeJws(String jwsResult) {
        if (TextUtils.isEmpty(jwsResult)) {
            return null;
        }
        // A JWS has three dot-separated parts. The middle one is URL-safe Base64, decoded here,
        // parsed as JSON and written back out as a string. Any other part count, or a payload that
        // is not JSON, gives null.
        String[] jwtParts = jwsResult.split("\\.");
        if (jwtParts.length == 3) {
            String payload = new String(Base64.decode(jwtParts[1], Base64.URL_SAFE), Charset.defaultCharset());
            try {
                return new JSONObject(payload).toString();
            } catch (JSONException ignored) {
            }
        }
        return null;
    }
}
