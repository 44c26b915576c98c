package com.obnolio.safeschool.wheelview;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {
	/**
	 * Gets the number of items.
	 */
	public int getItemsCount();

	/**
	 * Gets the text of the item at index.
	 */
	public String getItem(int index);
}
