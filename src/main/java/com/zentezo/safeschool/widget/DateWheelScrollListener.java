package com.zentezo.safeschool.widget;

/**
 * Scrolling listener
 */
public interface DateWheelScrollListener {
    /**
     * Callback method to be invoked when the wheel has scrolled.
     */
    public void onScrolled(DateWheelView wheel, int delta);
}
