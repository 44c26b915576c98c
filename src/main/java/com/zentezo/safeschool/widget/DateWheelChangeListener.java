package com.zentezo.safeschool.widget;

/**
 * This interface is used to notify listener about changing of current value.
 */
public interface DateWheelChangeListener {
    /**
     * Notifies listener about changing of current value.
     */
    public void onValueChanged(DateWheelView wheel, int oldValue, int newValue);
}
