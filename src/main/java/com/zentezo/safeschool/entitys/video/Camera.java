/*
 * Serializable camera record with public fields, getters and setters, and string constants for
 * node names and online/offline status values; toString prints all five fields.
 */
package com.zentezo.safeschool.entitys.video;

public class Camera extends Base {
	private static final long serialVersionUID = 8680301975721650357L;
	public final static String NODE_ID = "id";
	public final static String NODE_NAME = "name";
	public final static String NODE_TYPE = "type";
	public final static String NODE_START = "Camera";
	/**
	 * These status strings are not final, so any code can reassign them.
	 */
	public static  String ONLINE = "ONLINE"; //表示在线
	public static  String OFFLINE = "OFFLINE";//表示离线
	public String cameraId;
	public String cameraName;
	public String type;
	public String URL;
	public String cameraStatus;
	public String getCameraId() {
		return cameraId;
	}
	public String getCameraName() {
		return cameraName;
	}
	public String getCameraStatus() {
		return cameraStatus;
	}
	public String getType() {
		return type;
	}
	/**
	 * URL has no setter, so it can only be set through the public field.
	 */
	public String getURL() {
		return URL;
	}
	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}
	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}
	public void setCameraStatus(String cameraStatus) {
		this.cameraStatus = cameraStatus;
	}
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public String toString() {
		return "Camera [cameraId=" + cameraId + ", cameraName=" + cameraName
				+ ", type=" + type + ", URL=" + URL + ", cameraStatus="
				+ cameraStatus + "]";
	}
	
}
