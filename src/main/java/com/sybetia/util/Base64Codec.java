package com.sybetia.util;

import java.util.Base64;

/**
 * Base64Codec encodes bytes to standard Base64 text and decodes such text back to bytes.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
