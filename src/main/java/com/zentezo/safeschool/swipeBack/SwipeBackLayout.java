/*
 * ViewDragHelper drives the gesture. Only a drag that starts at the left edge captures the wrapped
 * content view, which can then move sideways between 0 and the full width. On release,
 * computeScroll settles the view to one edge, and reaching the right edge finishes the activity.
 * attachToActivity must run before any gesture, because contentView and activity stay null until
 * then.
 */
package com.zentezo.safeschool.swipeBack;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Root of layout "base": wraps the activity's window content so that dragging it from the left
 * edge to the right past a third of the width (or flinging right) finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

	private final ViewDragHelper dragHelper;
	private Activity activity;
	private View contentView;

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	/**
	 * Moves the window's content into this layout and puts this layout in its place.
	 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Child 0 of the decor view is the window's content root. Moving it in here, and putting
		// this layout in the decor view, lets the whole window move with the drag.
		contentView = decor.getChildAt(0);
		decor.removeView(contentView);
		addView(contentView);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// Returning true keeps the helper receiving the rest of the gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		// continueSettling moves the release animation one step further, and another frame is
		// posted until it returns false.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// A direct touch never captures the view; only onEdgeDragStarted does.
			return false;
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			dragHelper.captureChildView(contentView, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A range above zero lets the helper treat horizontal motion past the touch slop as a
			// drag.
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// The content can move no further left than 0 and no further right than the layout's
			// width.
			return Math.max(0, Math.min(left, getWidth()));
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Any rightward fling velocity closes the screen; otherwise it takes a drag past a
			// third of the width. With a width of 900, a left edge at 301 closes it.
			boolean close = xvel > 0 || releasedChild.getLeft() > getWidth() / 3;
			dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
			invalidate();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// The finish runs once the content is fully off to the right. The isFinishing check
			// keeps later callbacks at that position from finishing again. A zero transition is
			// used because the old content is already off screen.
			if (left >= getWidth() && activity != null && !activity.isFinishing()) {
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
		}
	}
}
