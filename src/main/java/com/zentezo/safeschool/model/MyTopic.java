/*
 * Holds one topic post as a Serializable value object: author name and id, avatar path, topic id,
 * text, send time as a string, and the prefer and comment counts. Values come in through one of
 * two constructors or the setters and go back out unchanged through the getters; nothing is
 * checked or derived.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class MyTopic implements Serializable{

	private int commentNumber;
	private int preferNumber;
	private String author;
	private String content;
	private String sendTime;
	private String headPath;
	private String authorId;
	private String topicId;
	/**
	 * Fixed stream version id; if it changes, streams written with the old id fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1641705796660527181L;
	/**
	 * With this five-argument form, headPath, authorId and topicId stay null, and their getters
	 * return null until the matching setters are called.
	 */
	public MyTopic(String author,String content,String sendTime,int preferNumber,int commentNumber){
		this.author=author;
		this.content=content;
		this.sendTime=sendTime;
		this.preferNumber=preferNumber;
		this.commentNumber=commentNumber;
	}
	/**
	 * The argument order differs from the five-argument constructor: headPath comes first, and
	 * authorId and topicId sit between author and content.
	 */
	public MyTopic(String headPath,String author,String authorId,String topicId,String content,String sendTime,int preferNumber,int commentNumber){
		this.headPath = headPath;
		this.author = author;
		this.authorId = authorId;
		this.topicId = topicId;
		this.content = content;
		this.sendTime = sendTime;
		this.preferNumber = preferNumber;
		this.commentNumber = commentNumber;
	}
	public String getAuthor() {
		return author;
	}
	public String getAuthorId() {
		return authorId;
	}
	public int getCommentNumber() {
		return commentNumber;
	}
	public String getContent() {
		return content;
	}
	public String getHeadPath() {
		return headPath;
	}
	public int getPreferNumber() {
		return preferNumber;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getTopicId() {
		return topicId;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}
	public void setPreferNumber(int preferNumber) {
		this.preferNumber = preferNumber;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	
}
