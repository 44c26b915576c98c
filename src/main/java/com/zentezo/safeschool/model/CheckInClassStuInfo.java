/*
 * Serializable class name plus a list of CheckInStuInfo, held under the field name data rather
 * than user.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;

public class CheckInClassStuInfo  implements Serializable{
	public String classname;//班级名字
	public List<CheckInStuInfo> data;
}
