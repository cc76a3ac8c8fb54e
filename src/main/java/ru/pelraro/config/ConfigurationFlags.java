/*
 * Immutable holder of five flags (a URL, a token and three booleans), built through the nested
 * Builder. The Builder's setters chain by returning the builder, and build copies its current
 * values into a new instance. Fields never set keep Java defaults: null strings and false
 * booleans.
 */
package ru.pelraro.config;

public class ConfigurationFlags {

    private final String url;
    private final boolean secure;
    private final String token;
    private final boolean debug;
    private final boolean cached;

    /**
     * Private, so instances come only from Builder.build; the values are copied, so later builder
     * changes don't affect an object already built.
     */
    private ConfigurationFlags(Builder builder) {
        url = builder.url;
        secure = builder.secure;
        token = builder.token;
        debug = builder.debug;
        cached = builder.cached;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getToken() {
        return token;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCached() {
        return cached;
    }

    public static class Builder {

        private String url;
        private boolean secure;
        private String token;
        private boolean debug;
        private boolean cached;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCached(boolean cached) {
            this.cached = cached;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several variants.
         */
        public ConfigurationFlags build() {
            return new ConfigurationFlags(this);
        }
    }
}
