/*
 * Adds pull-down refresh to a ListView by placing an inflated header at list position 0 whose top
 * padding is negative, so its progress row stays hidden until the user drags. onScroll and
 * onScrollStateChanged record the first visible position and the scroll state, which onTouchEvent
 * needs before it starts a pull, and pass both on to an optional ForumScrollListener. onTouchEvent
 * moves a state value between DONE, PULL_To_REFRESH and RELEASE_To_REFRESH while it sets the
 * header padding from the drag distance. On release from RELEASE_To_REFRESH it enters REFRESHING
 * and calls RefreshListener.onRefresh. The header then stays open and further pulls are ignored
 * until the caller invokes onRefreshComplete, which sets DONE and collapses it.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.Logger;

/**
 * Registers itself as its own scroll listener in init, so outside code should observe scrolling
 * through setForumOnScrollListener rather than by replacing this listener.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 松开刷新 **/
	private static final int RELEASE_To_REFRESH = 1;
	/** 下拉刷新 **/
	private static final int PULL_To_REFRESH = 0;
	/** 正在刷新 **/
	private static final int REFRESHING = 2;
	/** 刷新完成或未刷新状态 **/
	private static final int DONE = 3;
	/** 忙碌状态，不响应下拉 **/
	private static final int LOADING = 4;
	
	
	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout headContent;
	private LinearLayout progressLayout;

	private ProgressBar progressBar;
	private TextView pullText;
	private TextView timeText;
	private TextView noticeText;
	private TextView portraitText;
	private ImageView noticeAvatarImage;
	private ImageView headerBgImage;
	private ImageView portraitImage;
	
	private int headContentWidth;
	private int headContentOriginalTopPadding;
	/**
	 * Measured height of the progress row; a top padding of -progressHeight is the collapsed
	 * position that hides that row above the list top.
	 */
	private int progressHeight;
	/** 触发刷新的临界高度 **/
	private int refreshThreshold;
	private int headContentHeight;
	public RefreshListener refreshListener;
	/** 当前状态 **/
	private int state;
	private LinearLayout noticeLayout;
	private RotateAnimation reverseFlipAnimation;
	private RotateAnimation flipAnimation;
	/**
	 * Touch-down and touch-up coordinates, compared on ACTION_UP to decide whether the gesture
	 * counts as a move for MovedListener.
	 */
	int downY=0;
	int upY=0;
	int deltaY=0;
	int downX=0;
	int upX=0;
	int deltaX=0;
	private int firstVisibleItem;
	private int scrollState;
	private boolean refreshTriggered;
	private ForumScrollListener forumScrollListener;
	/**
	 * True from the moment a gesture starts with the header row visible until the finger lifts;
	 * drag distance is measured only while it is set.
	 */
	private boolean pulling;
	/**
	 * Y at which the current pull began; every threshold and padding value uses tempY - startY.
	 */
	private int startY;
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds two 100 ms half-turn rotations about the centre that keep their end angle through
	 * setFillAfter, then inflates the header and derives all pull geometry from it.
	 */
	private void init(Context context) {
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(100);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(100);
		reverseFlipAnimation.setFillAfter(true);
		inflater = LayoutInflater.from(context);
		headContent = (LinearLayout) inflater.inflate(
				R.layout.forum_pull_listview_head, null);
		headerBgImage = (ImageView) headContent.findViewById(R.id.header_bg_iv);
		portraitText = (TextView) headContent.findViewById(R.id.portrait_tv);
		progressBar = (ProgressBar) headContent
				.findViewById(R.id.pull_to_refresh_progress);
		pullText = (TextView) headContent
				.findViewById(R.id.pull_to_refresh_text);
		timeText = (TextView) headContent
				.findViewById(R.id.tv_pull_to_refresh_time);
		headContentOriginalTopPadding = headContent.getPaddingTop();
		Logger.debug("dcc", "headContentOriginalTopPadding="+headContentOriginalTopPadding);
		noticeLayout = (LinearLayout) headContent.findViewById(R.id.notice_msg_ll);
		noticeText=(TextView) headContent.findViewById(R.id.notice_msg_tv);
		noticeAvatarImage = (ImageView) headContent.findViewById(R.id.notice_msg_avatar_iv);
		progressLayout = (LinearLayout) headContent.findViewById(R.id.progress_ll);

		// Measured here because no layout pass has run yet, and both the collapse offset and the
		// refresh threshold come from these measured heights.
		measureView(progressLayout);
		measureView(headContent);
		headContentHeight =  headContent.getMeasuredHeight();
		headContentWidth= headContent.getMeasuredWidth();
		progressHeight = progressLayout.getMeasuredHeight();
		// For example, a 60 px progress row gives a threshold of 80 px of finger travel.
		refreshThreshold = progressHeight + 20;//临界高度为progress的高度加20
		// Collapses the header so only the part below the progress row shows; with the 60 px
		// example the top padding becomes -60.
		headContent.setPadding(headContent.getPaddingLeft(), -progressHeight,
				headContent.getPaddingRight(), headContent.getPaddingBottom());
		headContent.invalidate();
		addHeaderView(headContent); 
		setOnScrollListener(this);
	}

	/**
	 * Measures a view that has not been laid out so getMeasuredHeight and getMeasuredWidth are
	 * usable; child.measure fills them in rather than returning them.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view inflated with a null root has no layout params, so the header falls back to full
		// width and content height here.
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The width is measured against a parent spec of 0, so the result follows the content
		// rather than the screen width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive pixel height in the params is used exactly; MATCH_PARENT, WRAP_CONTENT or 0
		// become an unconstrained height, so the view reports its natural size.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Only REFRESHING and DONE set the padding, to 0 (header fully shown) and -progressHeight
	 * (collapsed); the two pull states leave the padding to onTouchEvent, which scales it with the
	 * drag, and LOADING has no case.
	 */
	private void updateHeaderByState() {
		switch (state) {
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			pullText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			headerBgImage.setVisibility(View.VISIBLE);

			// Falling back from release to pull clears the flag set when the threshold was
			// crossed.
			if (refreshTriggered) {
				refreshTriggered = false;
			}
			pullText.setText(R.string.pull_to_refresh_pull_label);
			Logger.log("PullToRefreshListView", "Current status, pull-down refresh");
			break;
		case RELEASE_To_REFRESH:
			headerBgImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			pullText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			pullText.setText(R.string.pull_to_refresh_release_label);
			Logger.log("PullToRefreshListView", "Current state refresh release");
			break;

		case REFRESHING:
			headContent.setPadding(headContent.getPaddingLeft(), 0,
					headContent.getPaddingRight(),
					headContent.getPaddingBottom());
			headContent.invalidate();
			progressBar.setVisibility(View.VISIBLE);
			pullText.setText(R.string.pull_to_refresh_refreshing_label);
			timeText.setVisibility(View.GONE);
			Logger.log("PullToRefreshListView", "Current state of being refreshed ...");
			break;

		case DONE:
			headContent.setPadding(headContent.getPaddingLeft(), -1 * progressHeight,
					headContent.getPaddingRight(),
					headContent.getPaddingBottom());
			headContent.invalidate();
			progressBar.setVisibility(View.GONE);
			pullText.setText(R.string.pull_to_refresh_pull_label);
			timeText.setVisibility(View.VISIBLE);
			Logger.log("PullToRefreshListView", "current state done");
			break;
		}
	}

	/**
	 * 通知刷新监听器开始刷新
	 */
	private void invokeRefreshListener() {
		// Called only right after state is set to REFRESHING, so the listener runs while further
		// pulls are already blocked.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		// This is the only way out of REFRESHING, since onTouchEvent leaves that state untouched;
		// a listener that never leads here keeps the header open and pulling disabled.
		state = DONE;
		updateHeaderByState();
	}

	public ImageView getHeaderBackgroundView() {
		return headerBgImage;
	}

	public ImageView getNoticeAvatarImageView() {
		return noticeAvatarImage;
	}

    public View getNoticeCommentLayout() {
    	return noticeLayout;
    }

	public ImageView getPortraitImageView() {
		return portraitImage;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header occupies position 0, so a value of 0 here means the list is at its top, which
		// is what allows onTouchEvent to start a pull.
		this.firstVisibleItem = firstVisibleItem;
		if (forumScrollListener != null) {
			forumScrollListener.onScroll2(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept because PULL_To_REFRESH moves to RELEASE_To_REFRESH only while the list is in
		// SCROLL_STATE_TOUCH_SCROLL.
		this.scrollState = scrollState;
		if (forumScrollListener != null) {
			forumScrollListener.onScrollStateChanged2(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A pull can start at touch-down only when the list is already at its top; the down
		// coordinates are recorded for every gesture.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			if (firstVisibleItem == 0 && !pulling) {
				startY = (int) event.getY();
				pulling = true;
			}
			downY=(int) event.getY();
			downX=(int) event.getX();
		} else if (event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL) {
			upY=(int) event.getY();
			upX=(int) event.getX();
			// Movement is judged from touch-down to touch-up only, so a drag that returns to its
			// start point does not count.
			deltaY=Math.abs(upY-downY);
			deltaX=Math.abs(upX-downX);
			// A shift of 2 px on either axis counts as a move; for example, down at (100, 200) and
			// up at (101, 203) gives deltaY 3 and calls onMoved.
			if (deltaY>=2||deltaX>=2) {
				if (movedListener!=null) {
					movedListener.onMoved();
				}
			}
			// The state field has no initialiser, so it starts at 0, PULL_To_REFRESH, and the
			// first release turns that into DONE. Releasing past the threshold starts a refresh,
			// releasing below it collapses the header, and the other states are left as they are.
			if (state != REFRESHING && state != LOADING && state != DONE) {
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					updateHeaderByState();
					invokeRefreshListener();
				} else if (state == PULL_To_REFRESH) {
					state = DONE;
					updateHeaderByState();
				}
			}
			// Cleared so that the next gesture records a fresh startY.
			pulling = false;
			refreshTriggered = false;
		} else if (event.getAction()==MotionEvent.ACTION_MOVE) {
			int tempY = (int) event.getY();
			// If the list reaches its top in the middle of a drag, the pull starts from the
			// current finger position rather than from the earlier touch-down.
			if (!pulling && firstVisibleItem == 0) {
				pulling = true;
				startY = tempY;
			}
			// During a refresh, or when no pull is active, the move changes nothing here but still
			// reaches the ListView below.
			if (state == REFRESHING || !pulling || state == LOADING) {

			} else {
				// Dragging back under the threshold but still below startY returns to the pull
				// state; reaching or passing startY collapses the header fully.
				if(state == RELEASE_To_REFRESH) {
					if ((tempY - startY) < refreshThreshold
							&& (tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						updateHeaderByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						updateHeaderByState();
					}
				} else if (state == PULL_To_REFRESH) {
					// For example, with an 80 px threshold, a 90 px drag while the list is
					// touch-scrolling switches the header to its release state.
					if ((tempY - startY) >= refreshThreshold && 
							scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						state = RELEASE_To_REFRESH;
						refreshTriggered = true;
						updateHeaderByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						updateHeaderByState();
					}
				} else if (state == DONE) { 
					// Any downward movement past startY reopens pulling after a collapse.
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						updateHeaderByState();
					}
				}
				// The header follows the finger at a third of its travel. With progressHeight 60
				// and a 90 px drag, the padding is -60 + 30 = -30. Integer division truncates, so
				// an 80 px drag gives -60 + 26 = -34.
				if (state == PULL_To_REFRESH) {
					headContent
							.setPadding(
									headContent.getPaddingLeft(),
									-1 * progressHeight + (tempY - startY)  / RATIO,
									headContent.getPaddingRight(),
									headContent.getPaddingBottom());
					headContent.invalidate();
				}
				// Same formula as above, so the header keeps growing past fully open; a 240 px
				// drag gives 80 - 60 = 20 px of extra top padding.
				if (state == RELEASE_To_REFRESH) {
					headContent
							.setPadding(headContent.getPaddingLeft(),
									(tempY - startY) / RATIO
											- progressHeight,
									headContent.getPaddingRight(),
									headContent.getPaddingBottom());
					headContent.invalidate();
				}
			}
		}
		// The ListView's own handling always runs too, so the list scrolls and clicks behave
		// normally during a pull.
		return super.onTouchEvent(event);
	}

	/**
	 * This listener receives every callback that the list passes to this class's own onScroll and
	 * onScrollStateChanged.
	 */
	public void setForumOnScrollListener(ForumScrollListener scrollListener) {
		forumScrollListener = scrollListener;
	}

	private MovedListener movedListener;

	public void setMovedListener(MovedListener movedListener) {
		this.movedListener = movedListener;
	}

	/**
	 * The count is converted to text and followed by a fixed suffix; a size of 0 is shown as is.
	 */
	public void setNoticeCommentText(int size) {
		noticeText.setText(size+"条新消息");
	}

	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Also makes the label visible, since it is not made visible anywhere else in this class.
	 */
	public void setPortraitText(String portraitText) {
		this.portraitText.setText(portraitText);
		this.portraitText.setVisibility(View.VISIBLE);
	}

	public static interface RefreshListener {

		/**
		 * Called on touch release from RELEASE_To_REFRESH; the implementation must later call
		 * onRefreshComplete to collapse the header.
		 */
		public void onRefresh();
	}

	public static interface ForumScrollListener {
		/**
		 * Receives the same arguments as AbsListView.OnScrollListener.onScroll, passed on
		 * unchanged.
		 */
		public void onScroll2(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);

		public void onScrollStateChanged2(AbsListView view, int scrollState);
	}
	
	public static interface MovedListener {
		/**
		 * Called on ACTION_UP or ACTION_CANCEL when the finger moved at least 2 px on either axis
		 * since touch-down.
		 */
		public void onMoved();
	}
}
