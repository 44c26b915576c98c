/*
 * Mutable record of one person's attendance entry: name, person id and type, contact phone, a
 * check-in type code and an array of check-in times.
 */
package com.zentezo.safeschool.model;

/**
 * 问题: checkinTime应该设为int,记录一天签到和签退的每次时间
 */
public class KaoQingEntry {
	private String name;
	private String checkinType;
	private String personId;
	private String personType;
	private String contactPhone;
	/**
	 * The two-element default is replaced by whatever array the constructor receives, so the
	 * length is up to the caller; the array is stored by reference, so later edits to it show
	 * through getCheckinTime.
	 */
	private String[] checkinTime = new String[2];

	/**
	 * Argument order differs from the field names: type goes to personType, phoneNum to
	 * contactPhone, and checkinType comes last.
	 */
	public KaoQingEntry(String uName, String type, String personId,
			String phoneNum, String[] time, String checkinType) {
		this.name = uName;
		this.personType = type;
		this.personId = personId;
		this.contactPhone = phoneNum;
		this.checkinTime = time;
		this.checkinType = checkinType;
	}

	/**
	 * 每次考勤最多有两次记录(签到和签退),有时只有一次,用0补全
	 */
	public String[] getCheckinTime() {
		return checkinTime;
	}

	public String getPersonType() {
		return personType;
	}

	/**
	 * 打卡--1 或者 异常--2
	 */
	public String getcheckinType() {
		return checkinType;
	}

	public String getcheckinTypeAlias() {
		// Any code other than "1" (case-insensitive) gives "异常", so "2" and unknown codes both map
		// there; checkinType must be non-null.
		return checkinType.equalsIgnoreCase("1") ? "刷卡" : "异常";
	}

	public String getcontactPhone() {
		return contactPhone;
	}

	public String getpersonId() {
		return personId;
	}

	/**
	 * Reads the same field as getPersonType, and setpersonType writes the same field as
	 * setPersonType, so either spelling can be used.
	 */
	public String getpersonType() {
		return personType;
	}

	public String getuserName() {
		return name;
	}

	public void setCheckinTime(String[] time) {
		this.checkinTime = time;
	}

	public void setPersonType(String type) {
		this.personType = type;
	}

	public void setcheckinType(String cType) {
		this.checkinType = cType;
	}

	public void setcontactPhone(String phoneNum) {
		this.contactPhone = phoneNum;
	}

	public void setpersonId(String uId) {
		this.personId = uId;
	}

	public void setpersonType(String uType) {
		this.personType = uType;
	}

	public void setuserName(String uName) {
		this.name = uName;
	}
}
