/*
 * Turns bytes into lowercase hex, and AES-encrypts a UTF-8 string with a 16-byte key built from a
 * key string.
 */
package com.zentezo.safeschool.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	public static String toHexString(byte input[]) {
		int l = input.length;
		StringBuffer s = new StringBuffer(2 * l);
		for (int i = 0; i < l; i ++) {
			// Negative bytes are lifted into 0..255, and values below 16 get a leading zero, so
			// each byte gives exactly two digits: -1 becomes "ff" and 10 becomes "0a".
			int byt = input[i];
			while (byt < 0) {
				byt += 256;
			}
			if (byt < 16) {
				s.append("0");
			}
			s.append(Integer.toString(byt, 16));
		}
		return s.toString();
	}
	
	public static byte[] aesEncrypt(String data, String key) {
		byte[] encryptedData = null;
		byte raw[] = null;
		try {
			try {
				raw = key.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The key's UTF-8 bytes fill a 16-byte AES-128 key: longer keys are cut to their first
			// 16 bytes, and shorter ones are padded with zero bytes.
			byte aes_key[] = new byte[16];
			for (int i = 0; i < raw.length && i < aes_key.length; i ++) {
				aes_key[i] = raw[i];
			}
			SecretKeySpec skeySpec = new SecretKeySpec(aes_key, "AES");
			// ECB with PKCS5 padding makes the output a whole number of 16-byte blocks, so 20
			// bytes of input encrypt to 32 bytes.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] in = data.getBytes("utf-8");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encryptedData = cipher.doFinal(in);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return encryptedData;
	}
}
