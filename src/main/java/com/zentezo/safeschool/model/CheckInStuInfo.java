/*
 * Serializable student entry: user id, name, head image address and card field, all public
 * strings.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class CheckInStuInfo  implements Serializable{
	
	public String USER_ID;//用户id
	
	public String USER_NAME;//用户姓名
	
	public String FACE_IMG;//头像地址
	
	public String ISCARD;//用户考勤卡
}
