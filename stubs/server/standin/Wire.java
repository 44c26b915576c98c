/*
 * Part of the HTTP stand-in (see ApiServer): the server side of the app's wire format. Replies are
 * Base64 of 3DES-CBC (IV "01234567") with the response key; login and `data` fields arrive as hex of
 * AES/ECB; IndexQuery forms carry a SHA-512 `sign`. The keys are the server's copies of the app's
 * placeholder values.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Wire {

	public static final String RESPONSE_KEY = "YOUR_RESPONSE_DES_KEY_24";
	public static final String SID_KEY = "YOUR_24_CHARACTER_DESKEY";
	public static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** The reply as the app's BaseHttpManager decrypts it. */
	public static String des(String json) {
		return Base64.getEncoder().encodeToString(cipher3des(Cipher.ENCRYPT_MODE, RESPONSE_KEY,
				json.getBytes(StandardCharsets.UTF_8)));
	}

	public static String undes(String base64, String key) {
		return new String(cipher3des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private static byte[] cipher3des(int mode, String key, byte[] in) {
		try {
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"),
					new IvParameterSpec("01234567".getBytes(StandardCharsets.UTF_8)));
			return c.doFinal(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A hex AES field as the app's CryptoUtils writes it. */
	public static String unaes(String hex) {
		try {
			byte[] key = new byte[16];
			byte[] raw = AES_KEY.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(raw, 0, key, 0, Math.min(raw.length, 16));
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(c.doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** SHA-512 of "k1=v1&k2=v2&...&" + key, keys in order, as the app's SignUtils makes it. */
	public static String sign(SortedMap<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append(SIGN_KEY);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-512").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** {"status":1,"data":data}, encrypted. */
	public static String ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", 1);
		m.put("data", data);
		return des(GSON.toJson(m));
	}

	/** {"status":0,"errorMsg":msg}, encrypted. */
	public static String fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", 0);
		m.put("errorMsg", msg);
		return des(GSON.toJson(m));
	}
}
