/*
 * Holds one headline entry: its id, title, send time, top image address and description, each as
 * text with a plain getter and setter.
 */
package com.zentezo.safeschool.model;

/**
 * 育儿知识头条 (getChildrenKnowledgeTop). Field names are the reply's JSON keys.
 */
public class NewsTop {
	private String articleId;
	private String title;
	private String sendTime;
	private String topImgUrl;
	private String description;

	/**
	 * Leaves every field null. A field that is missing from the reply therefore stays null, so
	 * readers should check for it.
	 */
	public NewsTop() {
	}

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getTopImgUrl() {
		return topImgUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setTopImgUrl(String topImgUrl) {
		this.topImgUrl = topImgUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
