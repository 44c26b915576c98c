/*
 * Holds a device id, channels and online state as strings, plus an inner Channels type with a
 * channel id and its own state.
 */
package com.zentezo.safeschool.model;

public class LeChangeCameraInfo {
	public String deviceId;
	public String channels;
	public String onLine;

	public class Channels {
		public String channelId;
		public String onLine;
	}
}
