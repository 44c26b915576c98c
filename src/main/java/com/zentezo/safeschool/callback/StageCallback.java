package com.zentezo.safeschool.callback;

/**
 * Confirm, cancel and pause notifications of a preview dialog; none carries arguments.
 */
public interface StageCallback {

	public void onConfirm();

	public void onCancel();

	public void onPause();
}
