/*
 * Plain mutable record of a contact's identity: a user id and name, an int rnum with its name
 * rname, and an snum with its name sname.
 */
package com.zentezo.safeschool.model;

/**
 * 家园互动平台--选择通讯录--联系人身份
 */
public class JypbRole {
	private String snum;
	private String sname;
	private String uid;
	private String uname;
	private int rnum;
	private String rname;

	/**
	 * Leaves every String field null and rnum 0 until the setters fill them.
	 */
	public JypbRole() {
	}

	/**
	 * Arguments come in a different order from the fields: uid, uname, rnum and rname first, then
	 * snum and sname last.
	 */
	public JypbRole(String uid, String uname, int rnum, String rname,
			String snum, String sname) {
		this.uid = uid;
		this.uname = uname;
		this.rnum = rnum;
		this.rname = rname;
		this.snum = snum;
		this.sname = sname;
	}

	public String getRname() {
		return rname;
	}

	public int getRnum() {
		return rnum;
	}

	public String getSname() {
		return sname;
	}

	public String getSnum() {
		return snum;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public void setRnum(int rnum) {
		this.rnum = rnum;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public void setSnum(String snum) {
		this.snum = snum;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
