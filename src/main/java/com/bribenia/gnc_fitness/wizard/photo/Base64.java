/*
 * Wraps Android's Base64 codec: encoding emits one line with no breaks, and malformed input on
 * decoding surfaces as an IOException.
 */
package com.bribenia.gnc_fitness.wizard.photo;

import java.io.IOException;

public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }
}
