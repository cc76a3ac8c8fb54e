package ru.pelraro.logic.content;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

/**
 * One mail address as written in a header ("Name <user@host>" or just "user@host"), split into
 * its display name and its email.
 */
public class ParsedAddress {

    private final String name;
    private final String email;

    public ParsedAddress(String rawAddress) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(rawAddress);
        if (tokens.length > 0) {
            email = tokens[0].getAddress();
            name = tokens[0].getName();
        } else {
            email = rawAddress;
            name = null;
        }
    }

    /**
     * The display name, or the email when the address has none.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? email : name;
    }

    public String getEmail() {
        return email;
    }
}
