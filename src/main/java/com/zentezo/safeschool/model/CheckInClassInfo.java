/*
 * Serializable class id and class name pair, held in public upper-case fields.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class CheckInClassInfo implements Serializable {
	
	/** 班级id */
	public String CLASS_ID;
	/** 班级名称 */
	public String CLASS_NAME;
}
