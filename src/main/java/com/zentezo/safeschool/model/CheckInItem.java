/*
 * Daily attendance row for the CheckEntityItem table: a day, an expected count, a checked count
 * and an isAll marker, all held as strings.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

import net.obnolio.afinal.annotation.sqlite.Table;

/*
 * 考勤明细实体类 
 */
//创建表
@Table(name = "CheckEntityItem")  
public class CheckInItem implements Serializable {
	int _id;
	private String classidanddate;
	private String day;
	private String checkNum;
	private String checkedNum;
	private String isAll;
	
	public CheckInItem(){
		
	}
	
	
	public String getCheckNum() {
		return checkNum;
	}
	public String getCheckedNum() {
		return checkedNum;
	}
	public String getClassidanddate() {
		return classidanddate;
	}
	
	public String getDay() {
		return day;
	}
	public String getIsAll() {
		return isAll;
	}
	
	public int get_id() {
		return _id;
	}
	public void setCheckNum(String checkNum) {
		this.checkNum = checkNum;
	}
	public void setCheckedNum(String checkedNum) {
		this.checkedNum = checkedNum;
	}
	public void setClassidanddate(String classidanddate) {
		this.classidanddate = classidanddate;
	}
	
	public void setDay(String day) {
		this.day = day;
	}
	public void setIsAll(String isAll) {
		this.isAll = isAll;
	}
	
	public void set_id(int _id) {
		this._id = _id;
	}
	
	
}
