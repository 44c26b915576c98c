package com.zentezo.safeschool.callback;

/**
 * Adds a pause notification to the start and stop pair inherited from LifecycleCallback.
 */
public interface StageCallback extends LifecycleCallback {

	public void onPause();
}
