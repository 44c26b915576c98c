/*
 * Serializable channel description: id and name strings, longitude and latitude, a device type
 * code and a long right value. Each field has a plain getter and setter.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class DpChannelInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized copies be read back as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String szId;
	private String szName;

	private double longitude;
	private double latitude;
	private int devType;
	/**
	 * Kept as a long; this class only stores and returns it.
	 */
	private long right;

	public int getDevType() {
		return devType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getRight() {
		return right;
	}

	public String getSzId() {
		return szId;
	}

	public String getSzName() {
		return szName;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRight(long right) {
		this.right = right;
	}

	public void setSzId(String szId) {
		this.szId = szId;
	}

	public void setSzName(String szName) {
		this.szName = szName;
	}
}
