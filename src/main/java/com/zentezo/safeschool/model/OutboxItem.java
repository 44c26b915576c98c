/*
 * Holds one message entry: its id, text, send count and time, a user id, a head URL and a list of
 * user names. Values go in and out through the setters and getters. getNamesString is the only
 * method that computes anything; it joins a list of names into one string.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/*管理已发消息*/
public class OutboxItem implements Serializable{
	private static final long serialVersionUID = -5512639859869628636L;
	
	private String messageContent;
	private String sendCount;
	private String sendTime;
	private String userId;
	private String headUrl;
	private List<String> userNames;
	private String messageId;
	
	/**
	 * A static accessor for the stream version id, so every instance and every caller gets the
	 * same constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public String getMessageId() {
		return messageId;
	}
	/**
	 * Works on the list passed in, not on userNames. A semicolon follows each name, including the
	 * last, so [A, B] gives "A;B;" and an empty list gives "". A null list throws
	 * NullPointerException at iterator().
	 */
	public String getNamesString(List<String> names){
		StringBuffer buffer = new StringBuffer();
		Iterator<String> it = names.iterator();
		while (it.hasNext()) {
			buffer.append(it.next()+";");
		}
		return new String(buffer);
	} 
	public String getSendCount() {
		return sendCount;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getUserId() {
		return userId;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this
	 * object.
	 */
	public List<String> getUserNames() {
		return userNames;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setSendCount(String sendCount) {
		this.sendCount = sendCount;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserNames(List<String> userNames) {
		this.userNames = userNames;
	}
	
}
