package com.zentezo.safeschool.widget;

/**
 * This interface is used to notify listener about scrolling state.
 */
public interface DateWheelStateListener {

    /**
     * Notifies listener about start of scrolling.
     */
    public void onScrollStarted(DateWheelView wheel);

    /**
     * Notifies listener about ending of scrolling.
     */
    public void onScrollEnded(DateWheelView wheel);
}
