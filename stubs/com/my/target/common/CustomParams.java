package com.my.target.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the request parameters of the maker's ad SDK (not in this build): kept here,
 * sent nowhere.
 */
public class CustomParams {

    private String[] emails = new String[0];
    private final Map<String, String> params = new HashMap<>();

    public void setEmails(String[] emails) {
        this.emails = emails;
    }

    public void setCustomParam(String key, String value) {
        params.put(key, value);
    }
}
