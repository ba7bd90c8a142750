/* Stand-in for the maker's utilities (not the maker's code): a reversible cipher (AES with a fixed built-in key)
   that hides a component type string. It only hides the text; it makes no licence key. */
package com.selvolix.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Dea {
    private static final String KEY_SEED = "mkv-standin-comptype-cipher";

    private Dea() {
    }

    /** Encrypts (encrypt true) or decrypts (false) the data. */
    public static byte[] dea_comptype(byte[] data, boolean encrypt) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // deterministic on purpose: same text, same output
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("dea_comptype failed: " + e.getMessage(), e);
        }
    }
}
