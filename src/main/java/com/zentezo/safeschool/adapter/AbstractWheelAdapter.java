package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of a DateWheelView: inflates one item layout per index and writes getItemText into its
 * text view. The item at currentItem gets the selected text size, the others the normal size.
 */
public abstract class AbstractWheelAdapter {

	private LayoutInflater inflater;
	private int itemResourceId;
	private int itemTextResourceId;
	private int currentItem;
	private int selectedTextSize;
	private int normalTextSize;
	/** The text views built so far; callers resize them by their text. */
	private ArrayList<View> itemViews = new ArrayList<View>();

	/**
	 * itemTextResource 0 means the item layout's root is the text view.
	 */
	protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource,
			int currentItem, int selectedTextSize, int normalTextSize) {
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentItem = currentItem;
		this.selectedTextSize = selectedTextSize;
		this.normalTextSize = normalTextSize;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns null for an index outside 0..getItemsCount()-1.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (cachedView == null) {
			cachedView = inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = (TextView) (itemTextResourceId == 0 ? cachedView
				: cachedView.findViewById(itemTextResourceId));
		if (textView != null) {
			textView.setText(getItemText(index));
			textView.setTextSize(index == currentItem ? selectedTextSize : normalTextSize);
			if (!itemViews.contains(textView)) {
				itemViews.add(textView);
			}
		}
		return cachedView;
	}

	public ArrayList<View> getItemViews() {
		return itemViews;
	}
}
