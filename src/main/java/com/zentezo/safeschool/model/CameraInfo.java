/*
 * Serializable wrapper that holds only a public camera id string.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class CameraInfo implements Serializable {
	public String cameraId;
}
