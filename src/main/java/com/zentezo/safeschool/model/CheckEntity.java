/*
 * Attendance record for one class on one date, mapped to a table named CheckEntity through the
 * sqlite @Table and @Id annotations, with classidanddate as the key column. It holds the date,
 * class id, a local last-time string and a list of CheckInItem rows.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;

import net.obnolio.afinal.annotation.sqlite.Id;
import net.obnolio.afinal.annotation.sqlite.Table;

/*
 * 考勤实体类
 */
//创建表
@Table(name = "CheckEntity")  
public class CheckEntity implements Serializable {
	
	/**
	 * The four-argument constructor leaves this key null; only setClassidanddate sets it.
	 */
	@Id(column="classidanddate")   
    private  String classidanddate;
	
	/**
	 * Package-private int id, separate from the annotated key column.
	 */
	int id;
	
	private  String localLastTime;
	
	private String date;
	
	private String classId;
    
    private List<CheckInItem> checkInList;
    
    public CheckEntity(){
    	
    }
    
   
	public CheckEntity(String localLastTime, String date, String classId,
			List<CheckInItem> checkInList
			) {
		super();
		this.localLastTime = localLastTime;
		this.date = date;
		this.classId = classId;
		this.checkInList = checkInList;
		
	}
	public List<CheckInItem> getCheckInList() {
		return checkInList;
	}
	public String getClassId() {
		return classId;
	}
	public String getClassidanddate() {
		return classidanddate;
	}
	public String getDate() {
		return date;
	}
	public int getId() {
		return id;
	}
	
	public String getLocalLastTime() {
		return localLastTime;
	}
	public void setCheckInList(List<CheckInItem> checkInList) {
		this.checkInList = checkInList;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public void setClassidanddate(String classidanddate) {
		this.classidanddate = classidanddate;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public void setLocalLastTime(String localLastTime) {
		this.localLastTime = localLastTime;
	}
	/**
	 * Leaves id and checkInList out of the text.
	 */
	@Override
	public String toString() {
		return "CheckEntity [classidanddate=" + classidanddate + ", localLastTime=" + localLastTime + ", date="
				+ date + ", classId=" + classId + "]";
	}
	
}
