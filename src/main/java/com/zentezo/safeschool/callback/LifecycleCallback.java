/*
 * Paired start and stop notifications with no arguments, left to implementers.
 */
package com.zentezo.safeschool.callback;

public interface LifecycleCallback {

	public void onStart();

	public void onStop();
}
