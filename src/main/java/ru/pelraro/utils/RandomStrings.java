/*
 * Builds strings of the given length from 62 letters and digits, each picked by one shared
 * SecureRandom; length 0 gives an empty string.
 */
package ru.pelraro.utils;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits.
 */
public final class RandomStrings {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomStrings() {
    }

    public static String generate(int length) {
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt over the alphabet's length gives each character the same chance.
            result.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return result.toString();
    }
}
