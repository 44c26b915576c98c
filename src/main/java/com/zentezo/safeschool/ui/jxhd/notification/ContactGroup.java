/*
 * Serializable holder for one contact group: id, name, type, user count and a member list that
 * starts empty and is filled by its builders.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactGroup implements Serializable {
	private static final long	serialVersionUID	= 1470323833111243139L;

	public long					groupId;
	public String				groupName;
	public int					groupType;
	public int					userCount;
	public List<NotificationUserInfo>		members				= new ArrayList<NotificationUserInfo>();

}
