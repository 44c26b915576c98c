/*
 * Serializable post record: id, title, description, send time, author id, role, name and head
 * image, plus a prefer flag and read and prefer counts. The fields are package-private, so code
 * outside the package reaches them only through the plain getters and setters, which copy values
 * with no checks.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class BlogEntity implements Serializable{
	String blogId;
	String title;
	String description;
	String sendTime;
	String userId;
	String roleType;
	String userName;
	String headImage;
	/**
	 * Stored as an int rather than a boolean, so callers compare it against whatever numeric
	 * values they use.
	 */
	int isPrefer;
	/**
	 * The counts are plain ints with no bounds or increment logic here; callers replace them whole
	 * through the setters.
	 */
	int readCount;
	int preferCount;

	public String getBlogId() {
		return blogId;
	}
	public String getDescription() {
		return description;
	}
	public String getHeadImage() {
		return headImage;
	}
	public int getIsPrefer() {
		return isPrefer;
	}
	public int getPreferCount() {
		return preferCount;
	}
	public int getReadCount() {
		return readCount;
	}
	public String getRoleType() {
		return roleType;
	}
	public String getSendTime() {
		return sendTime;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public void setIsPrefer(int isPrefer) {
		this.isPrefer = isPrefer;
	}
	public void setPreferCount(int preferCount) {
		this.preferCount = preferCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
