/*
 * Serializable member record with public class id, class name, user name and member id strings.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

/** 成员信息 */
public class CheckInKidInfo implements Serializable {
    
    public String CLASS_ID;//班级ID
    
    public String CLASS_NAME;//班级名称
    
    public String USER_NAME;//用户名字
    
    public String KID_ID;//成员id
}
