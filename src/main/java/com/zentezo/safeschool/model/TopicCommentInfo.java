/*
 * Holds one comment on a topic: its id, author id, name and avatar URL, the topic id, reply and
 * replyName, text and time. Fields are set through the constructors or setters. getContent is the
 * one accessor that does not return its field as stored: it passes the text through
 * StringUtils.decodeText on every read, while toString prints the raw stored content.
 */
package com.zentezo.safeschool.model;

import com.zentezo.safeschool.utils.StringUtils;

public class TopicCommentInfo {

	private long id;
	private long author;
	private long topicId;
	private String authorName;
	private String authorUrl;
	private String reply;
	private String replyName;
	private String time;
	private String content;

	public TopicCommentInfo() {
	}

	/**
	 * The argument order differs from the field order: content comes before time, and authorUrl
	 * and topicId come last, so swapped String arguments compile without error.
	 */
	public TopicCommentInfo(long id, long author, String authorName,
			String reply, String replyName, String content, String time,
			String authorUrl, long topicId) {
		super();
		this.id = id;
		this.author = author;
		this.authorName = authorName;
		this.reply = reply;
		this.replyName = replyName;
		this.content = content;
		this.time = time;
		this.authorUrl = authorUrl;
		this.topicId = topicId;
	}

	public long getAuthor() {
		return author;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorUrl() {
		return authorUrl;
	}

	/**
	 * Decoding runs on each call and leaves the stored value unchanged, so getContent and toString
	 * can show different text for the same comment.
	 */
	public String getContent() {
		return StringUtils.decodeText(content);
	}

	public long getId() {
		return id;
	}

	public String getReply() {
		return reply;
	}

	public String getReplyName() {
		return replyName;
	}

	public String getTime() {
		return time;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setAuthor(long author) {
		this.author = author;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	/**
	 * This setter is spelled with a lowercase a (setauthorUrl), while its getter is getAuthorUrl.
	 */
	public void setauthorUrl(String authorUrl) {
		this.authorUrl = authorUrl;
	}

	@Override
	public String toString() {
		return "TopicCommentInfo [id=" + id + ", author=" + author
				+ ", authorName=" + authorName + ", reply=" + reply + ", time="
				+ time + ", topicId=" + topicId + ", replyName=" + replyName
				+ ", content=" + content + ", authorUrl=" + authorUrl + "]";
	}
}
