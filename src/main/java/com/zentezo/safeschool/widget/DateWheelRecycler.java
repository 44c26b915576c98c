package com.zentezo.safeschool.widget;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 */
public class DateWheelRecycler {
	// Cached items
	private List<View> cachedViews;
	private List<View> visibleViews;
	private DateWheelView wheelView;

	public DateWheelRecycler(DateWheelView dateWheelView) {
		wheelView = dateWheelView;
	}

	/**
	 * Get valid view from the list, remove from list
	 */
	private View removeFirstView(List<View> views) {
		if(views != null && views.size() > 0){
			View view = views.get(0);
			views.remove(0);
			return view;
		}
		return null;
	}

	/**
	 * Add view to recycled view container
	 */
	private List<View> appendView(View view, List<View> views) {
		if (views == null) {
			views = new LinkedList<View>();
		}
		views.add(view);
		return views;
	}
	
	/**
	 * Release view to cache or visible list to reuse
	 */
	private void recycleView(View view, int indexOfRedundantView) {
		int itemCount = wheelView.getViewAdapter().getItemsCount();

		if ((indexOfRedundantView < 0 || indexOfRedundantView >= itemCount) && !wheelView.isCyclic()) {
			// cache it
			cachedViews = appendView(view, cachedViews);
		} else {
			while (indexOfRedundantView < 0) {
				indexOfRedundantView += itemCount;
			}
			indexOfRedundantView %= itemCount;

			// visible
			visibleViews = appendView(view, visibleViews);
		}
	}

	/**
	 * Removes every child whose index the filter rejects and returns the index of the first
	 * remaining child. i advances only when a child is kept, because a removal shifts the next
	 * child into slot i. For example, with firstItem 5, children 5,6,7 and only 5 rejected, the
	 * call returns 6. If only 7 is rejected, it stays 5.
	 */
	public int recycleItems(LinearLayout linearLayout, int firstItem,
                            ItemFilter filter) {
		int index = firstItem;
		for (int i = 0; i < linearLayout.getChildCount();) {
			if (!filter.accept(index)) {
				View view = linearLayout.getChildAt(i);
				recycleView(view, index);
				linearLayout.removeViewAt(i);
				if (i == 0) { // first item
					firstItem++;
				}
			} else {
				i++;
			}
			index++;
		}
		return firstItem;
	}

	/**
	 * Get visible view
	 * 
	 * @return the view or null
	 */
	public View getRecycledView() {
		return removeFirstView(visibleViews);
	}

	/**
	 * Get cached view
	 * 
	 * @return the view or null
	 */
	public View getCachedView() {
		return removeFirstView(cachedViews);
	}

	/**
	 * Clears all recycled and cached views
	 */
	public void clearAll() {
		if (visibleViews != null) {
			visibleViews.clear();
		}
		if (cachedViews != null) {
			cachedViews.clear();
		}
	}
}
