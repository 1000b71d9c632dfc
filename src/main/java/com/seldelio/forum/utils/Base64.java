/*
 * Thin wrappers over android.util.Base64 that fix the flags, so callers never pass any. Decoding
 * uses DEFAULT, and encoding uses NO_WRAP, which leaves no line breaks and no trailing newline in
 * the output.
 */
package com.seldelio.forum.utils;

/**
 * Standard Base64 (RFC 2045 alphabet) for the RSA key and cipher text.
 */
public class Base64 {

    /**
     * Decodes Base64 text. Line breaks and other white space in it are skipped, so a PEM body
     * wrapped every 64 characters decodes as one block.
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    /**
     * Encodes to Base64 on a single line (no line breaks), as it is sent as a form value.
     */
    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
