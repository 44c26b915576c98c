/*
 * The single piece of state is currentScreen, which layout, snapping and touch handling all share.
 * onLayout puts the scroll back on that screen, and snapToScreen animates toward it with the
 * Scroller, which computeScroll advances frame by frame. Touch handling takes the gesture once
 * horizontal travel passes the touch slop, then follows the finger within the bounds. On release
 * it snaps to the screen that holds the larger visible share.
 */
package com.zentezo.safeschool.scroll.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zentezo.safeschool.callback.SizeCallback;

/**
 * Horizontal pager: each child fills the layout and the children sit side by side, one screen each.
 * A swipe snaps to the nearest screen. Whenever the current screen changes through snapToScreen (a
 * swipe included), the SizeCallback gets onSizeChanged(oldScreen, newScreen); setToScreen jumps
 * without telling it.
 */
public class ScrollLayout extends ViewGroup {
	private Scroller scroller;
	private int currentScreen = 0;
	private SizeCallback sizeCallback;
	/**
	 * Movement smaller than this many pixels still goes to the children.
	 */
	private int touchSlop;
	private float lastX;
	private boolean dragging = false;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSizeCallback(SizeCallback sizeCallback) {
		this.sizeCallback = sizeCallback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is forced to exactly this layout's size, so each one fills a full page.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width. With a width of 720, child 2 covers 1440 to
			// 2160.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// The scroll is only reset when no snap is running, so a relayout in the middle of a snap
		// does not cut the animation short.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	private int clamp(int screen) {
		// With no children this returns 0, because max(0, -1) is 0.
		return Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	/** Shows the screen at once, without animation or callback. */
	public void setToScreen(int whichScreen) {
		currentScreen = clamp(whichScreen);
		// Stopping the scroller keeps computeScroll from pulling the view back toward an old
		// target.
		scroller.forceFinished(true);
		scrollTo(currentScreen * getWidth(), 0);
	}

	/** Scrolls to the screen; a change of screen is reported to the SizeCallback. */
	public void snapToScreen(int whichScreen) {
		int oldScreen = currentScreen;
		currentScreen = clamp(whichScreen);
		int delta = currentScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is twice the distance in milliseconds, capped at 600. A 200 px move
			// takes 400 ms, and a 720 px move takes 600 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
			invalidate();
		}
		// The callback fires as soon as the snap starts, not when the animation ends.
		if (oldScreen != currentScreen && sizeCallback != null) {
			sizeCallback.onSizeChanged(oldScreen, currentScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// postInvalidate asks for the next frame, so computeScroll keeps running until the
			// scroller finishes.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			// A touch during a running snap is intercepted at once, so the user can catch the
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop) {
				dragging = true;
				// lastX is reset at the point where the slop was passed, so the drag starts there
				// without a jump.
				lastX = ev.getX();
			}
			break;
		default:
			// Up, cancel and any other action end the interception.
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int width = getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left, where lastX is greater than x, increases scrollX and shows
			// the next screen.
			int target = getScrollX() + (int) (lastX - ev.getX());
			// The target is kept between 0 and (count - 1) * width, so the pages never scroll past
			// either end.
			scrollTo(Math.max(0, Math.min(target, (getChildCount() - 1) * width)), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (width > 0) {
				// Adding half a width rounds to the nearest screen. With a width of 720, scrollX
				// 400 gives (400 + 360) / 720 = 1, while 300 gives 0.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			break;
		default:
			break;
		}
		// Returning true consumes every event, so the move and up events keep arriving here.
		return true;
	}
}
