/*
 * Serializable class record for a teacher: class id, grade type and class name, all strings.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

/** 老师的班级 */
public class ClassOfTeacher implements Serializable {
	
	/**
	 * The field is named ClassId with a capital C, so setClassId assigns it without this and
	 * getClassId returns it.
	 */
	private String ClassId;
	private String gradeType;
	private String className;
	public String getClassId() {
		return ClassId;
	}
	public String getClassName() {
		return className;
	}
	public String getGradeType() {
		return gradeType;
	}
	public void setClassId(String classId) {
		ClassId = classId;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public void setGradeType(String gradeType) {
		this.gradeType = gradeType;
	}
	
	
}
