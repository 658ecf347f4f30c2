/*
 * Turns Base64 text without line breaks back into bytes, reporting malformed input as a
 * DecodingException instead of the platform's IllegalArgumentException.
 */
package com.welvavex.geo.codec;

import android.util.Base64;

import com.welvavex.geo.io.DecodingException;

/**
 * Reverses ag.nabu.util.crypto.ByteEncoder: Base64 text back to bytes.
 */
public final class ByteDecoder {

    private ByteDecoder() {
    }

    public static byte[] decode(String text) throws DecodingException {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new DecodingException(e);
        }
    }
}
