package com.zentezo.safeschool.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 还原服务端转义的 HTML 字符（&lt; &gt; &quot; &#39; &amp;），null 返回 ""
	 */
	public static String decodeText(String text) {
		if (text == null) {
			return "";
		}
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
	}

	/**
	 * 去掉首尾空白，null 返回 ""
	 */
	public static String trim(String text) {
		return text == null ? "" : text.trim();
	}

	public static int parseInt(String text, int defaultValue) {
		try {
			// Surrounding spaces are allowed: " 42 " gives 42, while null, "" or "4x" give
			// defaultValue.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
