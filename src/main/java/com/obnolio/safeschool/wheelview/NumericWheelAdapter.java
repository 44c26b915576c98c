/*
 * Presents the integers minValue to maxValue as strings, with index i giving minValue + i. For
 * example, 5..9 yields five items, index 2 gives "7", and indexes outside that range give null.
 */
package com.obnolio.safeschool.wheelview;

/**
 * The numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}
}
