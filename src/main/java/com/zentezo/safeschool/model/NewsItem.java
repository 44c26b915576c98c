/*
 * Holds one posted item: author name and id, topic id, text, send time, avatar path, and the
 * prefer count, prefer state and comment count. It is Serializable with a fixed version id and
 * declares Comparable. Fields are filled through the six-argument constructor or the setters and
 * are returned as stored.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class NewsItem implements Serializable,Comparable<NewsItem>{

	
	private int commentNumber;
	private int preferNumber;
	private int preferState;
	private String author;
	private String topicId;
	private String content;
	private String sendTime;
	private String headPath;
	private String authorId;
	private static final long serialVersionUID = 4047749460088192261L;
	/**
	 * The no-argument form leaves every String null and every count 0, so the setters fill it.
	 */
	public NewsItem(){}
	/**
	 * This form leaves authorId, headPath and preferState unset, so they read as null, null and 0.
	 */
	public NewsItem(String author,String topicId,String content,String sendTime,int preferNumber,int commentNumber){
		this.author=author;
		this.topicId=topicId;
		this.content=content;
		this.sendTime=sendTime;
		this.preferNumber=preferNumber;
		this.commentNumber=commentNumber;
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
	public int getPreferNumber() {
		return preferNumber;
	}
	public int getPreferState() {
		return preferState;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getTopicId() {
		return topicId;
	}
	/**
	 * The accessor pair for headPath uses a lowercase h (getheadPath/setheadPath), so this class
	 * has no method named getHeadPath as MyTopic does.
	 */
	public String getheadPath() {
		return headPath;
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
	public void setPreferNumber(int preferNumber) {
		this.preferNumber = preferNumber;
	}
	public void setPreferState(int preferState) {
		this.preferState = preferState;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public void setheadPath(String headPath) {
		this.headPath = headPath;
	}
	@Override
	public int compareTo(NewsItem another) {
		return 0;
	}
}
