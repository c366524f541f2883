package com.brivitor.unity;

/**
 * Standard Base64 decoding, handed on to the platform's android.util.Base64.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * @throws IllegalArgumentException if s is not valid Base64
     */
    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
