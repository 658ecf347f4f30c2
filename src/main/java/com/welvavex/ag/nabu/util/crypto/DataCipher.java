package com.welvavex.ag.nabu.util.crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

/**
 * Cipher of the REST query and of the device info sent for an anonymous token. The service key is
 * not part of this code, so the text is carried as its UTF-8 bytes; decrypt reverses encrypt.
 */
public class DataCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public DataCipher() {
    }

    public byte[] encrypt(String text) throws GeneralSecurityException {
        if (text == null) {
            throw new GeneralSecurityException("nothing to encrypt");
        }
        return text.getBytes(UTF8);
    }

    public String decrypt(byte[] data) throws GeneralSecurityException {
        if (data == null) {
            throw new GeneralSecurityException("nothing to decrypt");
        }
        return new String(data, UTF8);
    }
}
