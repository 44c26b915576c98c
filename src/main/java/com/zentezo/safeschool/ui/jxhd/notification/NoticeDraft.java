/*
 * Plain holder for one notice being sent: sender, target, content, send time, status and type
 * codes, and a list of attachments.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import java.util.Vector;

public class NoticeDraft {
	public long				senderId;
	public long				groupId;
	public int				receiverType;
	public String			content;
	public String			sendTime;
	public int				status			= 0;
	public int				messageType		= 0;
	public int replyMode;
	/** Performance kind: 31 good, 32 effort. */
	public byte noticeType;
	public int kind;
	public long noticeId;
	public Vector<Object> attachments=new Vector<Object>();

}
