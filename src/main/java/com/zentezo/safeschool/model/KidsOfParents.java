/*
 * Serializable record of one child's details: id and name, grade type, and class name and number,
 * each stored as given through plain setters.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

/**
 * I 考勤查询考勤-家长使用
 */
public class KidsOfParents implements Serializable {
	private String kidId;// 子女ID
	private String kidName;// 子女名字
	private String gradeType;// 年级类型
	private String className;// 班级名字
	/**
	 * The field name is capitalized, so setClassId can assign it without "this", since its
	 * parameter name differs in case.
	 */
	private String ClassId;// 班级号码

	public String getClassId() {
		return ClassId;
	}

	public String getClassName() {
		return className;
	}

	public String getGradeType() {
		return gradeType;
	}

	public String getKidId() {
		return kidId;
	}

	public String getKidName() {
		return kidName;
	}

	/**
	 * 班级号码
	 */
	public void setClassId(String classId) {
		ClassId = classId;
	}

	/**
	 * 班级名字
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * 年级类型
	 */
	public void setGradeType(String gradeType) {
		this.gradeType = gradeType;
	}

	/**
	 * 子女ID
	 */
	public void setKidId(String kidId) {
		this.kidId = kidId;
	}

	/**
	 * 子女姓名
	 */
	public void setKidName(String kidName) {
		this.kidName = kidName;
	}

}
