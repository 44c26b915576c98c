package com.obnolio.imsdk.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding; the 16-byte key is the MD5 of the app key (UTF-8) given at login
 */
public class AesCipher {
    private static AesCipher instance = new AesCipher();

    public static AesCipher getInstance() {
        return instance;
    }

    private byte[] doFinal(int mode, byte[] data) {
        try {
            byte[] key = MessageDigest.getInstance("MD5")
                    .digest(AppPreferences.getInstance().getAppKey().getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encrypt(byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, data);
    }
}
