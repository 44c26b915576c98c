/*
 * Serializable pairing of a class name with its list of attendance students, in public fields.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;

public class CheckInClassDetailInfo  implements Serializable{
	public String classname;//班级名称
	
	public List<CheckInStuInfo> user;//考勤学生列表
}
