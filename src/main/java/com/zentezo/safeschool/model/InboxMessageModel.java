/*
 * Serializable record of one notice message with numeric ids, a notice type, a flag for whether an
 * SMS may be sent, and a send URL. toString gives a one-line text summary of the main fields.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class InboxMessageModel implements Serializable{
	private static final long serialVersionUID = -5512639859869628636L;
	private String messageContent;
	private long messageId;
	private int noticeType;//通知类型
	private int sendFlag;//是否可发短信
	private long sendId;
	private String sendName;
	private String sendTime;
	private String sendUrl;
	private long userId;
	public String getMessageContent() {
		return messageContent;
	}
	public long getMessageId() {
		return messageId;
	}
	public int getSendFlag() {
		return sendFlag;
	}
	public long getSendId() {
		return sendId;
	}
	public String getSendName() {
		return sendName;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getSendUrl() {
		return sendUrl;
	}
	/**
	 * Reads back noticeType, the value stored by setNoticeType.
	 */
	public int getShortcutType() {
		return noticeType;
	}
	public long getUserId() {
		return userId;
	}
	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
	public void setSendFlag(int sendFlag) {
		this.sendFlag = sendFlag;
	}
	public void setSendUrl(String sendUrl) {
		this.sendUrl = sendUrl;
	}	
	@Override
	public String toString(){
		// No space is put before sendName or sendId, so userId 5, messageId 9, content "hi",
		// sendName "T" and sendId 3 give "userId=5 messageId=9
		// messageContent=hisendName=TsendId=3".
		return "userId="+userId+" messageId="+messageId
		    +" messageContent="+messageContent+"sendName="+sendName
		    +"sendId="+sendId;	
	}
	
}
