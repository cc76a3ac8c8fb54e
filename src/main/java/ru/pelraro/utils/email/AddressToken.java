package ru.pelraro.utils.email;

import android.text.TextUtils;
import android.text.util.Rfc822Token;

import java.io.Serializable;

/**
 * One address of a recipients field: its display name (may be empty) and its email.
 */
public class AddressToken implements Serializable {

    private final String name;
    private final String email;

    public AddressToken(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The address as written in a header: "Name <email>", or the email alone.
     */
    @Override
    public String toString() {
        return TextUtils.isEmpty(name) ? email : Rfc822Token.quoteNameIfNecessary(name) + " <" + email + ">";
    }
}
