package com.zentezo.safeschool.widget;

/**
 * Tells DateWheelRecycler which item indexes are still inside the visible range.
 */
public interface ItemFilter {
    /**
     * Returns true when the item with this index stays in the wheel.
     */
    public boolean accept(int index);
}
