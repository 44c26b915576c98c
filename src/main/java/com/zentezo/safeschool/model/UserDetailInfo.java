/*
 * Holds one user's profile: name, school, class, mobile number, head image and gender. All are
 * strings set together by the constructor and changeable through setters, and the class is
 * Serializable, so instances can be written with Java object serialization.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

/**
 * 个人信息实体类，包含用户名，学校名称，班级名称，手机号
 */
public class UserDetailInfo implements Serializable {
	private String userName;
	private String schoolName;
	private String className;
	private String mobile;
	private String headImage;
	private String gender;
	
	/**
	 * Arguments are stored as given with no checks, so any field may be null.
	 */
	public UserDetailInfo(String userName, String schoolName, String className,
                          String mobile, String headImage, String gender) {
		super();
		this.userName = userName;
		this.schoolName = schoolName;
		this.className = className;
		this.mobile = mobile;
		this.headImage = headImage;
		this.gender = gender;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
	
}
