/*
 * Serializable record of one chat message whose public fields are also reachable through getters
 * and setters. Equality and hashing go by messageId alone, so two copies of the same message count
 * as one.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class MessageItem implements Serializable {
	private static final long serialVersionUID = 7097639140508521950L;
	public String messageId;
	public String messageContent;
	public String sendDate;
	public int ismy;
	public long friendId;
	public long userId;
	public long getFriendId() {
		return friendId;
	}
	public int getIsmy() {
		return ismy;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public String getMessageId() {
		return messageId;
	}
	public String getSendDate() {
		return sendDate;
	}
	public long getUserId() {
		return userId;
	}
	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}
	public void setIsmy(int ismy) {
		this.ismy = ismy;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	/**
	 * The same message (same id) is equal, so MessageListAdapter.addItems leaves out what a
	 * reloaded history already shows.
	 */
	@Override
	public boolean equals(Object o) {
		// Two items with the same non-null messageId are equal whatever their content, dates or
		// ids; an item whose messageId is null is equal to no item.
		return o instanceof MessageItem && messageId != null && messageId.equals(((MessageItem) o).messageId);
	}
	@Override
	public int hashCode() {
		// Agrees with equals: equal items share a messageId, so their hashes match, and a null id
		// hashes to 0.
		return messageId == null ? 0 : messageId.hashCode();
	}
}
