package com.obnolio.safeschool.wheelview;

/**
 * Notified when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
