package ru.pelraro.util.push;

import android.content.Context;

/**
 * Keeps the token registration in step with the push service: a token is no good once the service
 * is not available, so the transport then drops it.
 */
public class PushTokenRegistrationListener implements PushMessagesTransport.Listener {

    private final PushMessagesTransport transport;

    public PushTokenRegistrationListener(Context context, PushMessagesTransport transport) {
        this.transport = transport;
    }

    @Override
    public void onAvailabilityChanged(boolean available) {
        if (!available) {
            transport.unregister();
        }
    }
}
