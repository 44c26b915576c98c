/*
 * Serializable record of one day's attendance in a month: the day as a string, a check-in type
 * code and an array of check-in times.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

/**
 * 每月的孩子的考勤情况
 */
public class MonthOfKidKaoqin implements Serializable {
	private String day;// 日
	private String checkinType;// 考勤类型,打卡--1 异常--2,
	private String[] checkInTime;// 签到时间

	/**
	 * 签到时间
	 */
	public String[] getCheckinTime() {
		return checkInTime;
	}

	/**
	 * 打卡--1 异常--2
	 */
	public String getCheckinType() {
		return checkinType;
	}

	public String getDay() {
		return day;
	}

	/**
	 * Stores the caller's array itself, so later edits to that array change what getCheckinTime
	 * returns.
	 */
	public void setCheckinTime(String[] checkinTime) {
		this.checkInTime = checkinTime;
	}

	public void setCheckinType(String checkinType) {
		this.checkinType = checkinType;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
