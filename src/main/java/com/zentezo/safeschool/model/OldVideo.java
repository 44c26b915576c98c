/*
 * Describes one video record by its length, begin and end times, camera id, event and content id,
 * all kept as strings. Besides the plain accessors, getVideoMLength turns the numeric length
 * string into a whole-number size label, and toString lists every field.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class OldVideo implements Serializable {

	/**
	 * The fields are package-private, so classes in this package can read and write them directly
	 * without going through the setters.
	 */
	String videoLength;
	String BeginTime;
	String EndTime;
	String CameraId;
	String Event;
	String ContentId;

	public OldVideo(String videoLength, String beginTime, String endTime,
			String cameraId, String event, String contentId) {
		super();
		this.videoLength = videoLength;
		BeginTime = beginTime;
		EndTime = endTime;
		CameraId = cameraId;
		Event = event;
		ContentId = contentId;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public String getCameraId() {
		return CameraId;
	}

	public String getContentId() {
		return ContentId;
	}

	public String getEndTime() {
		return EndTime;
	}

	public String getEvent() {
		return Event;
	}

	public String getVideoLength() {
		return videoLength;
	}
	
	/**
	 * Parses videoLength as a decimal long and divides it by 8*1024*1024 = 8388608 using integer
	 * division. For example, 83886080 gives "10 MB" and 8388607 gives "0 MB". A null or
	 * non-numeric length throws NumberFormatException.
	 */
	public String getVideoMLength(){
		long ll = Long.parseLong(videoLength);
		return ll/(8*1024*1024)+" MB";
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public void setCameraId(String cameraId) {
		CameraId = cameraId;
	}

	public void setContentId(String contentId) {
		ContentId = contentId;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public void setEvent(String event) {
		Event = event;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	@Override
	public String toString() {
		return "OldVideo [videoLength=" + videoLength + ", BeginTime="
				+ BeginTime + ", EndTime=" + EndTime + ", CameraId=" + CameraId
				+ ", Event=" + Event + ", ContentId=" + ContentId + "]";
	}
}
