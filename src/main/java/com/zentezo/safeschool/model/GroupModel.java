package com.zentezo.safeschool.model;

import java.util.List;

/**
 * One group of the school's contact list ("getContactList"). Gson fills the fields from the keys of
 * the same names; groupId, groupType and userCount hold numeric text.
 */
public class GroupModel {
	private String groupId;
	private String groupName;
	private String groupType;
	private String userCount;
	private List<UserEntity> list;
	public boolean checked;

	public GroupModel() {
	}

	public GroupModel(String groupId, String groupName, String groupType) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupType = groupType;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupType() {
		return groupType;
	}

	public String getUserCount() {
		return userCount;
	}

	/** The group's members, or null when the server sent none. */
	public List<UserEntity> getList() {
		return list;
	}
}
