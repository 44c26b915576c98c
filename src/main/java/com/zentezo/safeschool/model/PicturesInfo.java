package com.zentezo.safeschool.model;

import java.io.Serializable;

/**
 * One recipe picture: its URL (Gson key "url") and an id.
 */
public class PicturesInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String url;
	private String id;

	public PicturesInfo(String url, String id) {
		this.url = url;
		this.id = id;
	}

	public String getUrl() {
		return url;
	}
}
