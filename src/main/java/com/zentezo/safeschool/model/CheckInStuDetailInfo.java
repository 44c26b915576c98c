/*
 * One student's info, with swipe records grouped as a list of lists of CheckInCardInfo.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;

public class CheckInStuDetailInfo  implements Serializable{
	
	public CheckInKidInfo user;//学生信息
	public List<List<CheckInCardInfo>> card;//刷卡信息
}
