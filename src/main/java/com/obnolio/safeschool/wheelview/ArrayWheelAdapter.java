/*
 * Exposes an array to a wheel as strings made with toString, giving null for an index out of range
 * or a null element.
 */
package com.obnolio.safeschool.wheelview;

/**
 * The items of an array, shown through toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T items[];

	public ArrayWheelAdapter(T items[]) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}
}
