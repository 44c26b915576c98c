/*
 * Serializable record of one message with its id, content, recipient user, sender, send time, role
 * and message type. Both constructors fill every field, and every field can be changed later
 * through its setter.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

/**
 * 家园互动平台-您有一个民主评优信息
 */
public class JypbMsg implements Serializable {
	private static final long serialVersionUID = -8275252326438451267L;
	private String messageContent;
	private String messageId;
	/**
	 * Starts as 0, the same value the eight-argument constructor passes on, so a message built
	 * without a type has type 0.
	 */
	private int messageType = 0;
	private int roleId;
	private String sendId;
	private String sendName;
	private String sendTime;
	private String userId;
	private String userName;

	public JypbMsg(String messageId, String userId, String userName,
			String messageContent, String sendId, String sendName,
			String sendTime, int roleId) {
		// Passes on to the nine-argument constructor with messageType 0, so all field assignment
		// happens in one place.
		this(messageId, userId, userName, messageContent,
				sendId, sendName, sendTime, roleId, 0);
	}

	/**
	 * Stores all nine arguments as given, with no null or range checks; ids and time stay strings,
	 * while roleId and messageType are ints.
	 */
	public JypbMsg(String messageId, String userId, String userName,
			String messageContent, String sendId, String sendName,
			String sendTime, int roleId, int messageType) {
		this.messageId = messageId;
		this.userId = userId;
		this.userName = userName;
		this.messageContent = messageContent;
		this.sendId = sendId;
		this.sendName = sendName;
		this.sendTime = sendTime;
		this.roleId = roleId;
		this.messageType = messageType;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getMessageId() {
		return messageId;
	}

	public int getMessageType() {
		return messageType;
	}

	public int getRoleId() {
		return roleId;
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

	public String getUserName() {
		return userName;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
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

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
