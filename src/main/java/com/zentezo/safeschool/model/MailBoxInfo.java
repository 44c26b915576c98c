/*
 * Serializable record of one mailbox message, with public string fields for content, send time,
 * the sender's details and avatar URL, and reply status.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class MailBoxInfo implements Serializable {
	public String mailId;
	public String content;
	public String sendTime;
	public String senderId;
	public String senderRole;
	public String senderName;
	public String senderClass;
	public String replyStatus;// 是否回复
	public String senderAvatarUrl;

}
