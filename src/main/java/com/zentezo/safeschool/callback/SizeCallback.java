/*
 * Notification carrying a new width and height as two integers.
 */
package com.zentezo.safeschool.callback;

public interface SizeCallback {

	public void onSizeChanged(int w, int h);
}
