/*
 * Treats a tap as a fast repeat when it comes within 800 ms of the last accepted tap, and stores
 * the time only of accepted taps.
 */
package com.zentezo.safeschool.utils;

public class ClickUtils {

	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0L < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
