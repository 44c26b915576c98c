/*
 * Response entity that adds a URL string to BaseEntity's result and error code.
 */
package com.zentezo.safeschool.modules.video.entity;

public class Video extends BaseEntity{

	private String URL;
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
}
