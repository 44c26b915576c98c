/*
 * Holds one photo post: picture id, user name, id and avatar, thumbnail and image paths, send time
 * and message text, read, comment and prefer counts, a prefer state, and its comments as a list of
 * string-keyed maps. Only the default constructor exists, so every field starts null or 0 until a
 * setter fills it; the getters return the stored values unchanged.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PhotoItem implements Serializable{
	
	private String prictureId;
	private String userName;
	private String userId;
	private String avatar;
	private int readNumber;
	private int commentNumber;
	private int preferState;
	private int preferNumber;
	private String thumbPath;
	private String imagePath;
	private String sendTime;
	private String messageContent;
	/**
	 * Each comment is an untyped map, so its key names and value types depend on whoever fills it.
	 * For Java serialization of a PhotoItem to succeed, every map value must itself be
	 * Serializable; otherwise writeObject throws NotSerializableException.
	 */
	private List<Map<String ,Object>> comments;
	
	public String getAvatar() {
		return avatar;
	}
	public int getCommentNumber() {
		return commentNumber;
	}
	/**
	 * Returns the list that was set, not a copy, or null if setComments was never called.
	 */
	public List<Map<String, Object>> getComments() {
		return comments;
	}
	public String getImagePath() {
		return imagePath;
	}
	public String getMessageContent() {
		return messageContent;
	}
	
	public int getPreferNumber() {
		return preferNumber;
	}
	
	public int getPreferState() {
		return preferState;
	}
	public String getPrictureId() {
		return prictureId;
	}
	public int getReadNumber() {
		return readNumber;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getThumbPath() {
		return thumbPath;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}
	public void setComments(List<Map<String, Object>> comments) {
		this.comments = comments;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	
	public void setPreferNumber(int preferNumber) {
		this.preferNumber = preferNumber;
	}
	
	
	public void setPreferState(int preferState) {
		this.preferState = preferState;
	}
	public void setPrictureId(String prictureId) {
		this.prictureId = prictureId;
	}
	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
