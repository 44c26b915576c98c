/*
 * Builds the HTML shown for an article: the title and date are HTML-escaped and placed above a
 * rule, and the article body is appended after them without escaping.
 */
package com.zentezo.safeschool.babyguide;

import android.text.TextUtils;

public class ArticleHtml{

	private static String encodeText(String text){
		// A null title or date is rendered as the literal text "null", not left blank.
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
	
	public static String buildHtml(String content,String title,String date){
		String html = "";
		html += "<center><h3 style='margin-top:20px;'>"+encodeText(title)+"</h3></center>";
		html += "<p align='right' style='margin-right:10px;color:#cbcbcb;'>"+encodeText(date)+"</p>";
		html += "<hr size='1' />";
		try {
			 html += content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}

}
