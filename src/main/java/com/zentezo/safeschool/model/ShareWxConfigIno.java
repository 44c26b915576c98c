/*
 * Holds the title, discribe text, operate type and URL for a share action as public string fields.
 */
package com.zentezo.safeschool.model;

public class ShareWxConfigIno {
	public String title;
	public String discribe;
	public String operateType;
	public String url;
}
