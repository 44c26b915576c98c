/*
 * Serializable record of an article entry with a title, an article id and a send time, all
 * strings; the no-argument constructor leaves them null for the setters to fill.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class KnowledgeItem implements Serializable {
	private static final long serialVersionUID = -5749859246353418901L;
	private String title;
	private String articleId;
	private String sendTime;

	public KnowledgeItem() {
	}

	public KnowledgeItem(String title, String articleId, String sendTime) {
		this.title = title;
		this.articleId = articleId;
		this.sendTime = sendTime;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The accessors for sendTime use the lower-case names getsendTime and setsendTime, which
	 * callers must match.
	 */
	public String getsendTime() {
		return sendTime;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setsendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
