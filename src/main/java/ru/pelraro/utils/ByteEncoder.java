package ru.pelraro.utils;

import android.util.Base64;

/**
 * Turns encrypted bytes into text that can be stored as account data, and back (Base64).
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
