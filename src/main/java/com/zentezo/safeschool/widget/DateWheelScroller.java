/*
 * Turns touch drags, flings and programmatic scrolls into vertical pixel deltas for a
 * ScrollListener. Drag distances come straight from ACTION_MOVE events. Flings and startScroll
 * drive an android Scroller, and a Handler polls that Scroller by reposting its own message until
 * it finishes. A MESSAGE_SCROLL run ends in onScrollFinished followed by a MESSAGE_JUSTIFY run,
 * and when that run completes it calls onScrollStopped. The scrolling flag makes onScrollStarted
 * fire once per movement, and onScrollStopped fire only after a start.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 
 * Scrolling class
 */
public class DateWheelScroller {
	/**
	 * Set by the first startScrolling and cleared in finishJustify, so repeated drags or scrolls
	 * do not repeat onScrollStarted.
	 */
	private boolean scrolling;
	private final int MESSAGE_SCROLL = 0;
	private final int MESSAGE_JUSTIFY = 1;
	/**
	 * Last Scroller Y the handler has seen; each poll reports the difference from it, so it is
	 * reset to 0 whenever a fling or scroll begins at Y 0.
	 */
	private int lastScrollY;
	/**
	 * Y of the previous drag event that produced a whole-pixel move.
	 */
	private float lastTouchY;
	private Context context;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private Handler handler;
	/**
	 * Scrolling listener
	 */
	private ScrollListener scrollListener;
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		/*
		 * @see
		 * android.view.GestureDetector.SimpleOnGestureListener#onScroll(android
		 * .view.MotionEvent, android.view.MotionEvent, float)
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
			return true;
		}

		/*
		 * @see
		 * android.view.GestureDetector.SimpleOnGestureListener#onFling(android
		 * .view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
			lastScrollY = 0;
			// Bounds of plus and minus Integer.MAX_VALUE leave the fling unconstrained, so only
			// its friction ends it.
			int maxY = 0x7FFFFFFF;
			int minY = -maxY;
			// Negating velocityY makes Scroller Y grow when the finger moves up; because the
			// handler reports lastScrollY - curY, fling deltas get the same sign as drag distances
			// (negative for upward motion).
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY, maxY);
			sendMessage(MESSAGE_SCROLL);
			return true;
		}
	};;
	/**
	 * Constructor
	 * @param scrollListener the scrolling listener
	 */
	public DateWheelScroller(Context context, ScrollListener scrollListener) {
		handler = createHandler();
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		/**************** 滚动控制类scroller ***********************/
		scroller = new Scroller(context);
		this.scrollListener = scrollListener;
		this.context = context;
	}

	/**
	 * 🔥发送滚动消息
	 * @param messageID   动作ID  滚动:0   复位:1
	 */
	private void sendMessage(int messageID) {
		// Both message types are cleared first, so only one polling loop runs at a time; for
		// example, a new fling cancels a pending justify.
		removeMessages();
		handler.sendEmptyMessage(messageID);
	}

	/**
	 * Removes messages
	 */
	private void removeMessages() {
		handler.removeMessages(MESSAGE_SCROLL);
		handler.removeMessages(MESSAGE_JUSTIFY);
	}

	/**
	 *  🔥停止滚动,发送复位消息（中间值）
	 */
	private void finishScrolling() {
		scrollListener.onScrollFinished(); //停止滚动
		// The order matters: if onScrollFinished starts a new scroll, this call replaces its
		// MESSAGE_SCROLL with MESSAGE_JUSTIFY. That message keeps polling the scroll and ends in
		// finishJustify instead of another finishScrolling.
		sendMessage(MESSAGE_JUSTIFY); //复位
	}


	/**
	 * 🔥开始滚动,回调监听
	 */
	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			scrollListener.onScrollStarted();//开始滚动
		}
	}
	
	/**
	 *  🔥停止滚动
	 */
	public void stopScroll() {
		// Only the Scroller is halted; the next poll sees it finished and runs the normal end
		// sequence.
		scroller.forceFinished(true);
	}
	
	/**
	 * Start scrolling
	 * @param distance  距离
	 * @param time 时间
	 */
	public void startScroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// A time of 0 falls back to 400 ms.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
		sendMessage(MESSAGE_SCROLL);
		startScrolling();
	}
		
	/**
	 * Set interpolator
	 * @param interpolator the interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		// A new Scroller is needed for the interpolator to apply; any running animation is dropped
		// first.
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * @see android.view.View#onTouchEvent(MotionEvent)
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// A finger touching down stops any fling or justify so the drag takes over from the
			// current position.
			scroller.forceFinished(true);
			removeMessages();
			break;

		case MotionEvent.ACTION_MOVE:
			// The cast truncates, and lastTouchY changes only on a nonzero distance, so sub-pixel
			// moves add up until they reach a whole pixel.
			int distanceY = (int)(event.getY() - lastTouchY);
			if (distanceY != 0) {
				startScrolling();
				scrollListener.onScrolled(distanceY);
				lastTouchY = event.getY();
			}
			break;
		}
		
		// On ACTION_UP without a fling, the drag ends at once; a fling instead ends through its
		// MESSAGE_SCROLL run calling finishScrolling.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			finishScrolling();
		}

		return true;
	}
	
	// Messages
	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				scroller.computeScrollOffset();
				int curY = scroller.getCurrY();//获取当前Y值
				int delta = lastScrollY - curY;
				lastScrollY = curY;
				if (delta != 0) {
					scrollListener.onScrolled(delta); //发送滚动方向
				}

				/******************设置滚动停止**********************/
				if (Math.abs(curY - scroller.getFinalY()) < 1) {
					curY = scroller.getFinalY();
					scroller.forceFinished(true);
				}

				// The same message type is reposted, so the run keeps its kind (scroll or justify)
				// until the Scroller stops.
				if (!scroller.isFinished()) {
					handler.sendEmptyMessage(msg.what);
				} else if (msg.what == MESSAGE_SCROLL) {
					finishScrolling();
				} else {
					finishJustify();
				}
			}
		};
	}
	
	/**
	 * Justifies wheel
	 */
	void finishJustify() {
		// Guarded so onScrollStopped fires only after a matching onScrollStarted.
		if (scrolling) {
			scrollListener.onScrollStopped();  //停止滚动
			scrolling = false;
		}
	}
	
	/**
	 * Scrolling listener interface
	 */
	public interface ScrollListener{
		/**
		 * 开始滚动时的监听回调，注意只回调一次
		 */
		void onScrollStarted();

		/**
		 * 滚动中的监听回调
		 * @param distance  距离
		 */
		void onScrolled(int distance);

		/**
		 * 滚动结束后的复位时的回调
		 */
		void onScrollFinished();

		/**
		 * 停止滚动时的回调
		 */
		void onScrollStopped();
	}
}
