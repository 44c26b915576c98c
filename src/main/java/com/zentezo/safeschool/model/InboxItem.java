/*
 * Serializable record of one inbox message, with string fields for content, ids, status, sender,
 * send time, user, role and head URL. getUserRoleCH turns the stored role code into a bracketed
 * Chinese label for display.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class InboxItem implements Serializable{
	private static final long serialVersionUID = -5512639859869628636L;
	private String messageContent;
	private String messageId;
	private String messageStatus;
	private String sendId;
	private String sendName;
	private String sendTime;
	private String userId;
	private String userRole;
	private String headUrl;
	/**
	 * Static accessor for the serialization version constant; it reads no instance state.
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
	public String getMessageStatus() {
		return messageStatus;
	}
	public String getSendId() {
		return sendId;
	}
	public String getSendName() {
		return sendName;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserRole() {
		return userRole;
	}
	/**
	 * Compares userRole case-insensitively with "1" to "4" and returns the matching label, e.g.
	 * "3" gives "(教师)"; any other code gives an empty string. userRole must be non-null, because
	 * equalsIgnoreCase is called on it.
	 */
	public String getUserRoleCH() {
		String name = "";
		if (userRole.equalsIgnoreCase("1")) {
			name = "(学生)";
		} else if (userRole.equalsIgnoreCase("2")) {
			name = "(家长)";
		} else if (userRole.equalsIgnoreCase("3")) {
			name = "(教师)";
		} else if (userRole.equalsIgnoreCase("4")) {
			name = "(管理员)";
		}
		return name;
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
	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}
	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}
