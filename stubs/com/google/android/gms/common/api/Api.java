package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Api: names one API a client is built for.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
