/* Part of the HTTP stand-in (see ApiServer): reads a multipart/form-data body into fields and files. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Splits the body at each "--boundary" delimiter until the closing "--"; parts with a filename or
 * an octet-stream type go into files as bytes, the others into form as UTF-8 text.
 */
class Multipart {

	static void parse(byte[] body, String contentType, Map<String, String> form, Map<String, byte[]> files) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attr(headers, "name");
			if (attr(headers, "filename") != null || headers.toLowerCase().contains("content-type: application/octet-stream")) {
				files.put(name, content);
			} else {
				form.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return headers.substring(s, headers.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
