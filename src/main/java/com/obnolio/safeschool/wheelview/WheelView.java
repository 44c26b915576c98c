/*
 * Draws a vertical wheel of adapter strings itself, with currentItem at the centre and each
 * neighbour offset by whole item heights plus scrollingOffset. Touch events go to a
 * DateWheelScroller, whose onScrolled callbacks feed doScroll. doScroll moves the offset; once the
 * offset passes half an item, it changes currentItem and removes whole item heights from the
 * offset. When scrolling finishes, another scroll takes up the leftover offset, and
 * onScrollStopped zeroes it. Registered listeners hear of each change made through setCurrentItem
 * without animation, which is also the path doScroll uses.
 */
package com.obnolio.safeschool.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zentezo.safeschool.widget.DateWheelScroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel of text items drawn on the canvas, the current item in the middle between two lines and
 * followed by the label. Dragging moves the items; on release the wheel snaps to the nearest one.
 */
public class WheelView extends View {

	/**
	 * VISIBLE_ITEMS fixes the requested height in rows. LABEL_GAP is the pixel padding around the
	 * item text and between the text and the label.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int LABEL_GAP = 8;

	/** Text size of the items and the label, in pixels. */
	public int itemSize = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	private DateWheelScroller scroller;
	/**
	 * Pixel shift of every row from its rest position; it is added to each row's y in onDraw.
	 */
	private int scrollingOffset;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Listeners are called in the order they were added; a listener added twice is called twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		scroller = new DateWheelScroller(context, new DateWheelScroller.ScrollListener() {
			@Override
			public void onScrollStarted() {
			}

			@Override
			public void onScrolled(int distance) {
				doScroll(distance);
			}

			@Override
			public void onScrollFinished() {
				// Snap back to the nearest item.
				if (Math.abs(scrollingOffset) > 1) {
					// Offsets of one pixel or less are not scrolled out here; onScrollStopped
					// zeroes them.
					scroller.startScroll(scrollingOffset, 0);
				}
			}

			@Override
			public void onScrollStopped() {
				// Clears any fraction of an item that is still pending when scrolling stops.
				scrollingOffset = 0;
				invalidate();
			}
		});
	}

	/**
	 * A null adapter shows no items.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The offset is dropped, but currentItem is kept. Layout is requested because the measured
		// width depends on the widest item text.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * With animated, the wheel scrolls to the item; otherwise it jumps there. Without an adapter,
	 * or for an index outside a non-cyclic wheel, nothing happens.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wrapping for cyclic wheels: with 12 items, -1 becomes 11 and 13 becomes 1.
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		// Selecting the current item notifies no one and does not clear scrollingOffset.
		if (index == currentItem) {
			return;
		}
		if (animated) {
			// The distance is the number of items between the two positions times the row height,
			// plus any pending offset. currentItem and the listeners are then updated by doScroll
			// as the scroller reports movement.
			scroller.startScroll((index - currentItem) * getItemHeight() + scrollingOffset, 0);
		} else {
			// Jump: the offset is cleared, then listeners get the old and new index before the
			// redraw.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// A row is one and a half times the text size, so the default size of 24 gives 36 px.
		return itemSize * 3 / 2;
	}

	/**
	 * Uses the same wrapping as setCurrentItem. It returns null past either end of a non-cyclic
	 * wheel, so onDraw leaves those rows blank.
	 */
	private String getItemText(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		return adapter.getItem(index);
	}

	/**
	 * Measures every item's text at the current text size and keeps the widest, truncated to whole
	 * pixels.
	 */
	private int getMaxTextWidth() {
		paint.setTextSize(itemSize);
		float width = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				width = Math.max(width, paint.measureText(text));
			}
		}
		return (int) width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(itemSize);
		// Width is the widest item plus four gaps (32 px). When a label is set, one more gap and
		// the label's width are added.
		int width = getMaxTextWidth() + 4 * LABEL_GAP;
		if (label != null) {
			width += LABEL_GAP + (int) paint.measureText(label);
		}
		// Height asks for five rows: 5 × 36 = 180 px at the default text size.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		paint.setTextSize(itemSize);
		// Shifts the baseline so each string's vertical middle lands on its row's y. The shift is
		// positive because ascent is negative and larger in magnitude than descent.
		float textShift = -(paint.descent() + paint.ascent()) / 2;
		int labelWidth = label == null ? 0 : LABEL_GAP + (int) paint.measureText(label);
		// Items are centred in the width left over after the label's space is taken off the right.
		float textX = (getWidth() - labelWidth) / 2f;

		paint.setTextAlign(Paint.Align.CENTER);
		// Rows drawn above and below the centre cover the view plus two spare rows, so text is
		// already drawn as it slides in. At a height of 180 and rows of 36, that is 180/36/2 + 2 =
		// 4, so i runs from -4 to 4.
		int half = getHeight() / itemHeight / 2 + 2;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = center + i * itemHeight + scrollingOffset;
			// Only the centre row is black; the others are grey.
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, textX, y + textShift, paint);
		}
		paint.setColor(Color.BLACK);
		if (label != null) {
			paint.setTextAlign(Paint.Align.LEFT);
			// textX is the centre of the items, so half the widest item reaches their right edge;
			// the label starts one gap past that, on the centre row's baseline.
			canvas.drawText(label, textX + getMaxTextWidth() / 2f + LABEL_GAP, center + textShift, paint);
		}
		paint.setColor(Color.LTGRAY);
		// The two lines sit half a row above and below the centre and frame the current item.
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
	}

	/**
	 * Moves the items by delta pixels and makes the item nearest the middle the current one.
	 */
	private void doScroll(int delta) {
		// The offset grows before the adapter check, so a wheel with no items still shifts but
		// never changes item.
		scrollingOffset += delta;
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		// count is the number of whole rows passed, truncated toward zero, so -50/36 = -1. A
		// positive offset moves rows down and so selects an earlier item.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemCount = adapter.getItemsCount();
		// Only a remainder of more than half a row counts as one more step. With rows of 36, an
		// offset of 50 leaves 14 ≤ 18, so it moves one item and keeps 14 px. An offset of 60
		// leaves 24, so it moves two items and keeps 60 - 72 = -12 px.
		int fixPos = scrollingOffset % itemHeight;
		if (Math.abs(fixPos) <= itemHeight / 2) {
			fixPos = 0;
		}
		if (isCyclic) {
			if (fixPos > 0) {
				pos--;
				count++;
			} else if (fixPos < 0) {
				pos++;
				count--;
			}
			while (pos < 0) {
				pos += itemCount;
			}
			pos %= itemCount;
		} else if (pos < 0) {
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

		// setCurrentItem(pos, false) zeroes scrollingOffset, so the offset is saved here and the
		// leftover is restored after the call.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * itemHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With the view disabled or no adapter, events are consumed and ignored.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Stops a scrolling parent from taking over the vertical drag while the wheel is
			// moving.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.onTouchEvent(event);
	}
}
