/*
 * Encodes a string by XORing its UTF-8 bytes with a repeating key and packing the result as
 * single-line URL-safe Base64. Decode undoes it: Base64 back to bytes, then the same XOR, because
 * XORing twice with the same key gives the original bytes.
 */
package com.elbetra.sweekandroid.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XORs a string with a key; the result travels as URL-safe Base64.
 */
public class StringXORer {

    public static String encode(String s, String key) {
        return Base64.encodeToString(xor(s.getBytes(StandardCharsets.UTF_8), key), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decode(String s, String key) {
        return new String(xor(Base64.decode(s, Base64.URL_SAFE | Base64.NO_WRAP), key), StandardCharsets.UTF_8);
    }

    /**
     * The key must have at least one UTF-8 byte, or the modulo throws ArithmeticException. The key
     * repeats over the data: with 5 data bytes and a 3-byte key, the bytes use key bytes 0, 1, 2,
     * 0, 1.
     */
    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return out;
    }
}
