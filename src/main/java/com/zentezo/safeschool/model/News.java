/*
 * Holds one article's title, date, id and body text. The empty constructor leaves all four null
 * until the setters run, and articleId has no accessor in this class.
 */
package com.zentezo.safeschool.model;

/**
 * 育儿知识文章详情
 */
public class News {
	private String title;
	/**
	 * The date is kept exactly as the text it was given; it is never parsed.
	 */
	private String createDate;
	private String articleId;
	private String content;

	public News() {
	}

	public News(String title, String createDate, String articleId, String content) {
		this.title = title;
		this.createDate = createDate;
		this.articleId = articleId;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public String getcreateDate() {
		return createDate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setcreateDate(String createDate) {
		this.createDate = createDate;
	}
}
