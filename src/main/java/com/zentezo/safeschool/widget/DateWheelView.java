/*
 * Keeps only the adapter views near the current item inside an off-screen LinearLayout, handing
 * dropped ones to DateWheelRecycler, and draws that layout translated so the current item is
 * centred, plus scrollingOffset. DateWheelScroller turns touches into onScrolled distances.
 * doScroll adds each distance to scrollingOffset and, once the offset passes half an item, changes
 * currentItem and takes whole items back out of the offset. onDraw then calls rebuildItems to add
 * or drop views for the new range.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.zentezo.safeschool.adapter.AbstractWheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel: the adapter's item views sit in a LinearLayout that is drawn shifted so the
 * current item is in the middle. Dragging moves the items, and on release the wheel snaps to the
 * nearest item.
 */
public class DateWheelView extends View {

	/**
	 * Horizontal inset on each side: the items layout is 2 * PADDING narrower than the view and
	 * drawn PADDING pixels in.
	 */
	private static final int PADDING = 10;

	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;
	private boolean isCyclic = false;

	private AbstractWheelAdapter viewAdapter;
	private LinearLayout itemsLayout;
	/** Index of the adapter item shown by the first child of itemsLayout. */
	private int firstItem;

	private DateWheelScroller scroller;
	private boolean isScrollingPerformed;
	/**
	 * Pixels the items are drawn away from rest; positive moves them down, bringing lower indices
	 * toward the middle.
	 */
	private int scrollingOffset;

	private DateWheelRecycler recycler = new DateWheelRecycler(this);

	private List<DateWheelChangeListener> changingListeners = new LinkedList<DateWheelChangeListener>();
	private List<DateWheelStateListener> scrollingListeners = new LinkedList<DateWheelStateListener>();

	public DateWheelView(Context context) {
		super(context);
		initData(context);
	}

	public DateWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		scroller = new DateWheelScroller(context, new DateWheelScroller.ScrollListener() {
			@Override
			public void onScrollStarted() {
				isScrollingPerformed = true;
				for (DateWheelStateListener listener : scrollingListeners) {
					listener.onScrollStarted(DateWheelView.this);
				}
			}

			@Override
			public void onScrolled(int distance) {
				doScroll(distance);
				int dimension = getHeight();
				// The offset is clamped to one view height either way, and the scroll is stopped
				// there.
				if (scrollingOffset > dimension) {
					scrollingOffset = dimension;
					scroller.stopScroll();
				} else if (scrollingOffset < -dimension) {
					scrollingOffset = -dimension;
					scroller.stopScroll();
				}
			}

			@Override
			public void onScrollFinished() {
				// Snap back to the nearest item.
				if (Math.abs(scrollingOffset) > 1) {
					scroller.startScroll(scrollingOffset, 0);
				}
			}

			@Override
			public void onScrollStopped() {
				if (isScrollingPerformed) {
					for (DateWheelStateListener listener : scrollingListeners) {
						listener.onScrollEnded(DateWheelView.this);
					}
					isScrollingPerformed = false;
				}
				// Any leftover offset is dropped at rest, so the current item is drawn exactly
				// centred.
				scrollingOffset = 0;
				invalidate();
			}
		});
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
	}

	public AbstractWheelAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Sets the adapter and rebuilds the items, so it also serves to show a changed item list.
	 */
	public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Recycled views came from the old adapter, so they are discarded rather than offered to
		// the new one.
		recycler.clearAll();
		if (itemsLayout != null) {
			itemsLayout.removeAllViews();
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(DateWheelChangeListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(DateWheelStateListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter's range is ignored.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// The same index does nothing and tells no listener; otherwise the offset is reset, since
		// it was measured from the old item.
		if (index != currentItem) {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			for (DateWheelChangeListener listener : changingListeners) {
				listener.onValueChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
			itemHeight = itemsLayout.getChildAt(0).getHeight();
			if (itemHeight != 0) {
				return itemHeight;
			}
		}
		// Before any child has a height, the view height is split evenly: 200 pixels and 5 items
		// give 40. This fallback is not cached.
		return getHeight() / visibleItems;
	}

	private void createItemsLayout() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
	}

	private View getItemView(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return null;
		}
		return viewAdapter.getItem(index, recycler.getRecycledView(), itemsLayout);
	}

	private boolean addViewItem(int index, boolean first) {
		View view = getItemView(index);
		if (view == null) {
			return false;
		}
		if (first) {
			itemsLayout.addView(view, 0);
		} else {
			itemsLayout.addView(view);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Fill the layout with the visible items only to measure them.
		createItemsLayout();
		// The filter accepts no index, so no existing child counts as wanted; the visible items
		// are then added afresh.
		recycler.recycleItems(itemsLayout, firstItem, new ItemFilter() {
			@Override
			public boolean accept(int index) {
				return false;
			}
		});
		int addItems = visibleItems / 2;
		// Adds indices from currentItem + visibleItems / 2 downward, each at the front, so
		// children end up ascending; with 5 visible and currentItem 0, items 2, 1 and 0 are added,
		// -1 and -2 are not, and firstItem ends at 0.
		for (int i = currentItem + addItems; i >= currentItem - addItems; i--) {
			if (addViewItem(i, true)) {
				firstItem = i;
			}
		}

		int width = calculateLayoutWidth(widthSize, widthMode);
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			View child = itemsLayout.getChildAt(0);
			if (child != null) {
				itemHeight = child.getMeasuredHeight();
			}
			// Without an exact height the wheel is as tall as visibleItems items, for example 5 *
			// 40 = 200 pixels.
			height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	private int calculateLayoutWidth(int widthSize, int mode) {
		itemsLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Measured first with no width limit to learn the widest item, then again at the final
		// width minus padding: items 100 wide give 120, or 110 under an AT_MOST of 110, leaving
		// the layout 90 wide.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = itemsLayout.getMeasuredWidth();
		if (mode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = Math.max(width + 2 * PADDING, getSuggestedMinimumWidth());
			if (mode == MeasureSpec.AT_MOST && widthSize < width) {
				width = widthSize;
			}
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - 2 * PADDING, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return width;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems(r - l, b - t);
	}

	private void layoutItems(int width, int height) {
		itemsLayout.layout(0, 0, width - 2 * PADDING, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			if (rebuildItems()) {
				calculateLayoutWidth(getWidth(), MeasureSpec.EXACTLY);
				layoutItems(getWidth(), getHeight());
			}
			canvas.save();
			// Distance from the layout's top to the start of the centred current item: currentItem
			// 10, firstItem 8, 40-pixel items and a 200-pixel view give 80 + (40 - 200) / 2 = 0.
			int top = (currentItem - firstItem) * getItemHeight() + (getItemHeight() - getHeight()) / 2;
			canvas.translate(PADDING, -top + scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Keeps in itemsLayout just the items that the current position and offset show. Returns true
	 * when the children changed.
	 */
	private boolean rebuildItems() {
		int itemHeight = getItemHeight();
		if (itemHeight == 0) {
			return false;
		}
		int first = currentItem;
		int count = 1;
		// Grows the range by one item on each side until it fills the height: 200 pixels of
		// 40-pixel items give 5 items from currentItem - 2.
		while (count * itemHeight < getHeight()) {
			first--;
			count += 2;
		}
		// For a positive offset, one more item enters above and each whole item of offset moves
		// the range further up: an offset of 90 turns currentItem - 2 with count 5 into
		// currentItem - 5 with count 8.
		if (scrollingOffset != 0) {
			if (scrollingOffset > 0) {
				first--;
			}
			count++;
			int emptyItems = scrollingOffset / itemHeight;
			first -= emptyItems;
			count += Math.abs(emptyItems);
		}
		final int rangeFirst = first;
		final int rangeCount = count;

		createItemsLayout();
		int kept = recycler.recycleItems(itemsLayout, firstItem, new ItemFilter() {
			@Override
			public boolean accept(int index) {
				return index >= rangeFirst && index < rangeFirst + rangeCount;
			}
		});
		boolean updated = firstItem != kept;
		firstItem = kept;
		if (!updated) {
			updated = firstItem != rangeFirst || itemsLayout.getChildCount() != rangeCount;
		}

		// If the kept children start inside the range, missing items are added in front down to
		// rangeFirst; otherwise firstItem restarts at rangeFirst.
		if (firstItem > rangeFirst && firstItem <= rangeFirst + rangeCount - 1) {
			for (int i = firstItem - 1; i >= rangeFirst; i--) {
				if (!addViewItem(i, true)) {
					break;
				}
				firstItem = i;
			}
		} else {
			firstItem = rangeFirst;
		}

		int newFirst = firstItem;
		for (int i = itemsLayout.getChildCount(); i < rangeCount; i++) {
			// While the layout is still empty, each failed index moves newFirst on: with firstItem
			// -2 and no children, -2 and -1 fail, item 0 becomes the first child, and firstItem
			// ends at 0.
			if (!addViewItem(firstItem + i, false) && itemsLayout.getChildCount() == 0) {
				newFirst++;
			}
		}
		firstItem = newFirst;
		return updated;
	}

	/**
	 * Moves the items by delta pixels and makes the item nearest the middle the current one.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		if (itemHeight == 0 || viewAdapter == null) {
			return;
		}
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemCount = viewAdapter.getItemsCount();
		// The part of the offset within one item; anything up to half an item counts as none.
		int fixPos = scrollingOffset % itemHeight;
		if (Math.abs(fixPos) <= itemHeight / 2) {
			fixPos = 0;
		}
		// Past either end, the move stops at the first or last item, and the rest of the offset
		// stays as overscroll that onScrolled clamps.
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemCount) {
			count = currentItem - itemCount + 1;
			pos = itemCount - 1;
		} else if (pos > 0 && fixPos > 0) {
			pos--;
			count++;
		} else if (pos < itemCount - 1 && fixPos < 0) {
			pos++;
			count--;
		}

		// setCurrentItem zeroes scrollingOffset, so the offset is saved first and then reduced by
		// the whole items moved: 70 - 2 * 40 = -10.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * itemHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		// During a drag the parent is asked not to intercept, so a scrolling container can't take
		// over the gesture.
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.onTouchEvent(event);
	}
}
