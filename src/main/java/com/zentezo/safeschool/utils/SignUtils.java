/*
 * Builds a request signature by hashing the sorted parameters joined with an API key, as lowercase
 * hex.
 */
package com.zentezo.safeschool.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;

public final class SignUtils {

	public static String signParams(SortedMap<String, String> params, String apiKey,int type) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// Entries come in key order because the map is sorted, each written as key=value&, and
		// apiKey goes right after the last &. For example, {b=2, a=1} with key K hashes
		// "a=1&b=2&K".
		StringBuffer v = new StringBuffer();
		for (Map.Entry<String, String> e : params.entrySet()) {
			v.append(e.getKey()).append("=").append(e.getValue()).append("&");
		}
		v.append(apiKey);
		MessageDigest sign = null;
		// type 为 128 时使用 SHA-512，否则使用 MD5
		if(type == 128){
			sign = MessageDigest.getInstance("SHA-512");
		}else{
			sign = MessageDigest.getInstance("MD5");
		}
		byte[] hashedBytes = sign.digest(v.toString().getBytes("UTF-8"));
		StringBuffer hexString = new StringBuffer();
		for (byte b : hashedBytes) {
			// Masking gives 0..255 and values under 16 get a leading zero, so MD5 yields 32 hex
			// characters and SHA-512 (type 128) yields 128.
			int i = (b & 0xFF);
			if (i < 0x10)
				hexString.append('0');
			hexString.append(Integer.toHexString(i));
		}

		return hexString.toString();
	}

}
