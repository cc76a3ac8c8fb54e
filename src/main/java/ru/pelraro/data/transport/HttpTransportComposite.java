package ru.pelraro.data.transport;

/**
 * The transport that sends some requests the newer way: which ones the configuration names
 * ({@code Configuration.getTransportStrategies}).
 */
public class HttpTransportComposite {

    /**
     * The requests that can go through the newer transport.
     */
    public enum ResolveTransportStrategy {
        MESSAGES_SEARCH
    }
}
