package ru.pelraro.utils.email;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a recipients text ("Ann <ann@host>, bob@host") into its addresses.
 */
public final class AddressParser {

    private AddressParser() {
    }

    /**
     * The addresses of the text, in order; an empty list for a null or empty text.
     */
    public static List<AddressToken> parseTokens(String addresses) {
        List<AddressToken> tokens = new ArrayList<>();
        if (TextUtils.isEmpty(addresses)) {
            return tokens;
        }
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(addresses)) {
            String email = token.getAddress() == null ? "" : token.getAddress().trim();
            if (!email.isEmpty()) {
                tokens.add(new AddressToken(token.getName(), email));
            }
        }
        return tokens;
    }

    /**
     * The tokens written back as one header value, comma separated.
     */
    public static String toText(List<AddressToken> tokens) {
        return TextUtils.join(", ", tokens);
    }
}
