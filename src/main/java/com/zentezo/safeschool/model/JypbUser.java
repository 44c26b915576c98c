/*
 * Parcelable user record built through one of five constructors, each filling a different set of
 * fields. Only five fields go through a Parcel: writeToParcel writes uid, mobile, uname, gnum and
 * type in that order, and CREATOR reads them back in the same order into a new instance. snum,
 * sname, gname, rnum and recvusers are not written, so after a round trip they come back null or
 * 0; a user built with rnum 2 is read back with rnum 0.
 */
package com.zentezo.safeschool.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JypbUser implements Parcelable {
	private String uid;
	private String mobile;
	private String uname;
	private String snum;
	private String sname;
	private String gnum;
	private String gname;
	private int rnum;
	private String recvusers;
	private String type;

	/**
	 * Used by CREATOR; fields start null and rnum starts 0 until the setters run.
	 */
	public JypbUser() {
	}

	public JypbUser(String uid, String mobile, String uname, int rnum,
			String type) {
		this.uid = uid;
		this.mobile = mobile;
		this.uname = uname;
		this.rnum = rnum;
		this.type = type;
	}

	public JypbUser(String uid, String mobile, String uname, int rnum,
			String gnum, String type) {
		this.uid = uid;
		this.mobile = mobile;
		this.uname = uname;
		this.rnum = rnum;
		this.gnum = gnum;
		this.type = type;
	}

	public JypbUser(String uid, String mobile, String uname, String type) {
		this.uid = uid;
		this.mobile = mobile;
		this.uname = uname;
		this.type = type;
	}

	/**
	 * Sets recvusers and the class fields but not type, so type stays null for objects built this
	 * way, and it is written to a Parcel as null.
	 */
	public JypbUser(String uid, String mobile, String uname, String snum,
			String sname, String gnum, String gname, int rnum, String recvusers) {
		this.uid = uid;
		this.mobile = mobile;
		this.uname = uname;
		this.snum = snum;
		this.sname = sname;
		this.gnum = gnum;
		this.gname = gname;
		this.rnum = rnum;
		this.recvusers = recvusers;
	}

	/**
	 * Parcel strings are read by position, so the five reads here must stay in the same order as
	 * the writes in writeToParcel; moving one read shifts each later value into the wrong field.
	 */
	public static final Parcelable.Creator<JypbUser> CREATOR = new Parcelable.Creator<JypbUser>() {

		@Override
		public JypbUser createFromParcel(Parcel source) {

			JypbUser attch = new JypbUser();
			attch.setUid(source.readString());
			attch.setMobile(source.readString());
			attch.setUname(source.readString());
			attch.setGnum(source.readString());
			attch.setType(source.readString());
			return attch;
		}

		@Override
		public JypbUser[] newArray(int size) {

			return new JypbUser[size];
		}

	};

	@Override
	public int describeContents() {

		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	public String getGname() {
		return gname;
	}

	public String getGnum() {
		return gnum;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRecvusers() {
		return recvusers;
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

	public String getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public void setGnum(String gnum) {
		this.gnum = gnum;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRecvusers(String recvusers) {
		this.recvusers = recvusers;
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

	public void setType(String type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as createFromParcel reads them; any field added here must be read back there
		// at the same place.
		dest.writeString(uid);
		dest.writeString(mobile);
		dest.writeString(uname);
		dest.writeString(gnum);
		dest.writeString(type);
	}

}
