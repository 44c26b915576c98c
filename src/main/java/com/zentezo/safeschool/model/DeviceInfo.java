/*
 * Holds one device entry as text fields. Only name and content can be changed after creation; the
 * other fields are read-only here.
 */
package com.zentezo.safeschool.model;

/**
 * 学校设备 (getDeviceInfo). type "1" alarm, "2" camera, "3" temperature; deviceStatus "1" online.
 */
public class DeviceInfo {

	private String id;
	private String name;
	private String number;
	private String content;
	/**
	 * Type and status are kept as text, so their codes are compared as strings such as "1" rather
	 * than as ints.
	 */
	private String type;
	private String deviceStatus;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public String getDeviceStatus() {
		return deviceStatus;
	}
}
