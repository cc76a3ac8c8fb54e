/*
 * Unlike the Play services class, offers no getId or getPassword to read values back.
 */
package com.google.android.gms.auth.api.credentials;

/**
 * Stands in for Google Play services' Smart Lock Credential: an account id with its password.
 */
public final class Credential {

    private final String id;
    private final String password;

    private Credential(String id, String password) {
        this.id = id;
        this.password = password;
    }

    @Override
    public String toString() {
        return "Credential{id=" + id + '}';
    }

    public static final class Builder {
        private final String id;
        private String password;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Credential build() {
            return new Credential(id, password);
        }
    }
}
