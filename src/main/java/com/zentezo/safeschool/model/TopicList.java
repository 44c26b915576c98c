/*
 * Holds one comment reply entry: reply name, id, avatar and replyWho, comment text and time, and
 * an int comment id, as a Serializable object with a fixed version id. The constructor fills only
 * replyName, replyWho, commentContent and commentTime, so replyId and replyAvatar stay null and
 * commentId stays 0 until their setters are called.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class TopicList implements Serializable{


	private static final long serialVersionUID = -7140531936699926900L;

	/**
	 * The fields are package-private, so other classes in this package can change them without
	 * using the setters.
	 */
	String replyName;
	String replyId;
	String replyAvatar;
	String replyWho;
	String commentContent;
	String commentTime;
	int commentId;
	
	public TopicList(String replyName,String replyWho,String commentContent,String commentTime) {
	this.replyName = replyName;
	this.replyWho = replyWho;
	this.commentContent =commentContent;
	this.commentTime = commentTime;
	}
	
	public String getCommentContent() {
		return commentContent;
	}

	public int getCommentId() {
		return commentId;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getReplyAvatar() {
		return replyAvatar;
	}

	public String getReplyId() {
		return replyId;
	}

	public String getReplyName() {
		return replyName;
	}

	public String getReplyWho() {
		return replyWho;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setReplyAvatar(String replyAvatar) {
		this.replyAvatar = replyAvatar;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public void setReplyWho(String replyWho) {
		this.replyWho = replyWho;
	}
	
}
