/*
 * Extends DpChannelInfo with per-display state: window id, device id and name, type, favorite and
 * selected flags, stream type and state. It adds no logic beyond getters and setters.
 */
package com.zentezo.safeschool.model;

public class DpChannelInfoExt extends DpChannelInfo {
	private int windowId;
	private String deviceId;
	private String deviceName;
	private int type;
	private boolean isFavorite;
	private int streamType;
	private int state;
	/**
	 * isSelected starts false and changes only through setSelected; the int fields default to zero
	 * until set.
	 */
	private boolean isSelected = false;

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getState() {
		return state;
	}

	public int getStreamType() {
		return streamType;
	}

	public int getType() {
		return type;
	}

	public int getWindowId() {
		return windowId;
	}

	/**
	 * The boolean fields named isFavorite and isSelected are read by isFavorite() and isSelected()
	 * and written by setFavorite and setSelected.
	 */
	public boolean isFavorite() {
		return isFavorite;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWindowId(int windowId) {
		this.windowId = windowId;
	}
}
