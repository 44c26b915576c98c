package com.zentezo.safeschool.ui.jxhd.notification;

import com.zentezo.safeschool.utils.StringUtils2;

import java.io.Serializable;

/**
 * A contact of the address book, as kept by ContactStore (one per member of a group).
 */
public class NotificationUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long userId;
	public long childrenId;
	public String userName;
	/** Pinyin of userName, searched by the address book. */
	public String pingyin;
	public String avatar;
	public int role;
	public long groupId;
	public int groupType;
	public String groupName;
	public String classId;
	public String className;
	public String mobile;

	public NotificationUserInfo() {
	}

	/**
	 * Gender, school and checked state are given by the server but not kept: the contact tables have
	 * no columns for them.
	 */
	public NotificationUserInfo(long userId, String userName, int role, String avatar, long groupId, int groupType,
			String groupName, String classId, String className, int gender, String mobile, String schoolId,
			String schoolName, boolean checked) {
		this.userId = userId;
		this.userName = userName;
		this.pingyin = StringUtils2.toPinyin(userName, "");
		this.role = role;
		this.avatar = avatar;
		this.groupId = groupId;
		this.groupType = groupType;
		this.groupName = groupName;
		this.classId = classId;
		this.className = className;
		this.mobile = mobile;
	}
}
