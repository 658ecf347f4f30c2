package com.welvavex.ag.nabu.util.crypto;

import android.util.Base64;

/**
 * Turns binary request data into text that can travel in a query parameter (Base64, no line
 * breaks). geo.codec.ByteDecoder reverses it.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
