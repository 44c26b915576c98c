/*
 * Makes a held touch fire a click listener repeatedly: once on press, again after initialDelay ms,
 * then every interval ms. Repeating stops when the finger lifts, the gesture is cancelled or the
 * touch moves outside. Repeats are posted on a Handler with the pressed view as token, so lifting
 * can drop all of them at once.
 */
package com.zentezo.safeschool.helper.emoji;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
	private int initialDelay;
	private final int interval;
	private View currentView;
	private final View.OnClickListener onClickListener;
	private Handler handler = new Handler();
	private Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentView != null) {
				// Clears pending posts for this view before scheduling the next, so at most one
				// repeat is queued.
				handler.removeCallbacksAndMessages(currentView);
				handler.postAtTime(this, currentView, SystemClock.uptimeMillis() + interval);
				onClickListener.onClick(currentView);
			}
		}
	};

	public RepeatTouchListener(int initialDelay, int interval, View.OnClickListener onClickListener) {

		if (onClickListener == null)
			throw new IllegalArgumentException("null runnable");
		
		if (initialDelay < 0 || interval < 0)
			throw new IllegalArgumentException("negative interval");

		this.initialDelay = initialDelay;
		this.interval = interval;
		this.onClickListener = onClickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentView = view;
			handler.removeCallbacks(repeatRunnable);
			// Posting with the view as token lets the up and cancel branch remove it by that
			// token.
			handler.postAtTime(repeatRunnable, currentView, SystemClock.uptimeMillis() + initialDelay);
			onClickListener.onClick(view);
			// Consuming the press keeps this view receiving the gesture's later events, including
			// ACTION_UP.
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			handler.removeCallbacksAndMessages(currentView);
			currentView = null;
			return true;
		}
		return false;
	}
}
