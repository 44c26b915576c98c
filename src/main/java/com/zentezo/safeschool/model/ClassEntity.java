package com.zentezo.safeschool.model;

/**
 * 年级下的班级 (getAttendanceClass). Same fields as a teacher's class.
 */
public class ClassEntity extends ClassOfTeacher {

}
