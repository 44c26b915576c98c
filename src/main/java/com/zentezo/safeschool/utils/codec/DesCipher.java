/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text. encrypt takes the UTF-8 bytes of the input, encrypts them,
 * Base64-encodes the result and strips line breaks; decrypt reverses those steps and rebuilds the
 * text from UTF-8. Both use the default-charset bytes of userKey as the key and the same fixed IV,
 * and both return the empty string on any exception.
 */
package com.zentezo.safeschool.utils.codec;

import com.zentezo.safeschool.utils.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *         3DES 加解密
 */
public class DesCipher {

    private static String lastOutput = "";

	public static String removeLineBreaks(String strInput) {
		StringBuffer sbfInput = new StringBuffer();
		char newLine = '\n';
		char returnsFeed = '\r';

		// Keeps every char except \n and \r, so "ab\r\ncd" becomes "abcd".
		for (int i = 0; i < strInput.length(); i++) {
			if (strInput.charAt(i) != newLine && strInput.charAt(i) != returnsFeed) {
				sbfInput.append(strInput.subSequence(i, i + 1));
			}
		}

		return (new String(sbfInput));
	}

	public static String encrypt(String strInput, String userKey) {
		try {
            // 生成密钥
        SecretKey secretKey = new SecretKeySpec(userKey.getBytes(), "DESede");

            // 创建加密对象
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

			// decrypt builds the identical IV, and the two must stay equal for ciphertext to
			// round-trip.
			IvParameterSpec zeroIv = new IvParameterSpec("01234567".getBytes());

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, zeroIv);

            byte[] plainTextBytes = cipher.doFinal(strInput.getBytes("utf-8"));

			Base64Encoder encoder = new Base64Encoder();

			String output = encoder.encodeToString(plainTextBytes);
            output = removeLineBreaks(output);

            return (output);
        } catch (Exception ex) {
            Logger.error(ex.getMessage(), ex);
		}

		return "";
	}

	public static String decrypt(String strInput, String userKey) {
		try {
            // 生成密钥
        SecretKey secretKey = new SecretKeySpec(userKey.getBytes(), "DESede");
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

			Base64Decoder base64Decoder = new Base64Decoder();

			byte[] plainTextBytes = base64Decoder.decodeString(strInput);

			IvParameterSpec zeroIv = new IvParameterSpec("01234567".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, secretKey, zeroIv);

			byte[] cipherText = cipher.doFinal(plainTextBytes);
			String output = new String(cipherText, "utf-8");

			return (output);
        } catch (Exception ex) {
            ex.printStackTrace();
		}

		return "";
	}

}
