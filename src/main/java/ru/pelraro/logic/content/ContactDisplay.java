package ru.pelraro.logic.content;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

/**
 * A contact as a mail view card shows it: its address and the name to show, which is the address
 * when the contact has no name.
 */
public class ContactDisplay {

    private final String email;
    private final String displayName;

    private ContactDisplay(String email, String name) {
        this.email = email;
        this.displayName = TextUtils.isEmpty(name) ? email : name;
    }

    public static ContactDisplay from(ContactInfo info) {
        return new ContactDisplay(info.getEmail(), info.getName());
    }

    /**
     * From an address as a mail header gives it, {@code Name <address>} or just the address.
     */
    public static ContactDisplay from(String address) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
        if (tokens.length == 0) {
            return new ContactDisplay(address, null);
        }
        return new ContactDisplay(tokens[0].getAddress(), tokens[0].getName());
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
