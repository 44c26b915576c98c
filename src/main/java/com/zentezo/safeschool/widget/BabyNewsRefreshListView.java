/*
 * Extends ListView into a pull-to-refresh list with a news header on top and a load-more footer
 * below. initView inflates both views, measures the header early and hides its progress area with
 * a negative top padding. onScroll and onScrollStateChanged record the first visible position and
 * the scroll state. onTouchEvent reads them to run a small state machine (done, pull, release,
 * refreshing) and to stretch the header as the finger moves. Releasing past the threshold calls
 * the refresh listener, and the list stays refreshing until the owner calls completeRefresh,
 * showAllLoaded or hideFooterView.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.text.TextUtils;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.Logger;

import java.util.HashMap;
import java.util.List;

public class BabyNewsRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private View headerContent;
    private LayoutInflater inflater;
    private LinearLayout headerView;
    private TopicListFooterView footerView;
    private TextView lastUpdatedText;
    private ProgressBar footProgress;
    private TextView loadMoreText;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private LinearLayout newsTopLayout;
    private ImageView newTopImage;
    private TextView newsTitleView;
    private TextView newsDescView;

    private int headerWidth;
    private int headerHeight;

    private int paddingTop;
    /**
     * Holds one of the *_STATE constants and starts as DONE_STATE, so the header begins collapsed;
     * updateHeaderState renders whatever value it holds.
     */
    private int refreshState = DONE_STATE;
    private ProgressBar headerProgress;
    private TextView pullText;
    private RotateAnimation flipUpAnim;
    private RotateAnimation flipDownAnim;

    /**
     * True while a drag that can pull the header is being tracked. It is set when the list is at
     * its top, either on ACTION_DOWN or on first reaching the top during ACTION_MOVE, and cleared
     * on ACTION_UP or ACTION_CANCEL.
     */
    private boolean touchTracking = false;
    int touchDownY = 0;
    int touchUpY = 0;
    int dragDistanceY = 0;
    int touchDownX = 0;
    int touchUpX = 0;
    int dragDistanceX = 0;
    /**
     * Set on entering RELEASE_TO_REFRESH_STATE during a move, and cleared when the header returns
     * to the pull state or the touch ends.
     */
    private boolean releasePending;
    private List<HashMap<String, Object>> dataList;
    private LinearLayout progressLayout;
    /**
     * Finger travel in pixels from pullStartY at which a pull turns into release-to-refresh;
     * initView sets it to the progress area height plus 20.
     */
    private int pullThreshold;
    /**
     * Finger Y at which the current pull began; every drag distance in onTouchEvent is measured
     * from it.
     */
    private int pullStartY;
    private int firstVisibleItem;
    private int scrollState;
    /**
     * Measured height of the header's progress area; its negative value is the top padding that
     * keeps that area hidden.
     */
    private int progressHeight;
    private Context context;
    //下拉刷新标识
    static final int PULL_TO_REFRESH_STATE = 1;
    //松开刷新标识
    static final int RELEASE_TO_REFRESH_STATE = 0;
    //刷新中标识
    static final int REFRESHING_STATE = 2;
    //刷新完成标识
    static final int DONE_STATE = 3;
    static final int LOADING_STATE = 4;

    public BabyNewsRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public BabyNewsRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        //箭头动画
        RotateAnimation localRotateAnimation1 = new RotateAnimation(0.0F, -180.0F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF,
                0.5F);
        localRotateAnimation1.setInterpolator(new LinearInterpolator());
        localRotateAnimation1.setDuration(100L);
        localRotateAnimation1.setFillAfter(true);
        lastUpdatedText = (TextView) this.findViewById(R.id.head_lastUpdatedTextView);

        this.flipUpAnim = localRotateAnimation1;
        RotateAnimation localRotateAnimation2 = new RotateAnimation(-180.0F, 0.0F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF,
                0.5F);
        localRotateAnimation2.setInterpolator(new LinearInterpolator());
        localRotateAnimation2.setDuration(100L);
        localRotateAnimation2.setFillAfter(true);
        this.flipDownAnim = localRotateAnimation2;
        // A transparent cache color hint means ListView does not assume a solid color behind its
        // rows.
        this.setCacheColorHint(context.getResources().getColor(R.color.transparent));
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root has no layout params yet, and measureView falls
        // back to match-parent width and wrap-content height.
        headerView = (LinearLayout) inflater.inflate(R.layout.news_forum_pull_listview_head,
                null);
        footerView = (TopicListFooterView) inflater.inflate(R.layout.forum_pull_listview_footer, null);
        newsTopLayout = (LinearLayout) headerView.findViewById(R.id.newstopll);
        newTopImage = (ImageView) headerView.findViewById(R.id.newstopimg);
        newsTitleView = (TextView) headerView.findViewById(R.id.headNewsTittle);
        newsDescView = (TextView) headerView.findViewById(R.id.headNewsDes);
        headerContent = headerView.findViewById(R.id.header_content);
        footProgress = (ProgressBar) footerView.findViewById(R.id.foot_progressbar_load_more);
        loadMoreText = (TextView) footerView.findViewById(
                R.id.foot_textview_load_more);
        /**
         * 加载更多
         */
        loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the footer to its busy look and then calls loadMore directly, so
                // setOnLoadMoreListener must be called before the footer text can be clicked;
                // resetLoadMore or showAllLoaded later replaces the busy text.
                loadMoreText.setText("正在加载.....");
                footProgress.setVisibility(View.VISIBLE);
                loadMoreListener.loadMore();
            }
        });
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        pullText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        lastUpdatedText = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
        paddingTop = headerView.getPaddingTop();
        progressLayout = (LinearLayout) headerView.findViewById(R.id.progress_ll);
        // Both views are measured by hand because this runs before any layout pass, and their
        // heights are needed now to hide the progress area.
        measureView(progressLayout);
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();
        progressHeight = progressLayout.getMeasuredHeight();
        // Example: with a 60 px progress area, the threshold is 80 px of finger travel and the
        // header starts with a top padding of -60.
        pullThreshold = progressHeight + 20;
        // A negative top padding equal to the progress area height slides that area above the
        // list's top edge; DONE_STATE restores this same value.
        headerView.setPadding(headerView.getPaddingLeft(), -1 * progressHeight,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
        headerView.invalidate();
        footerView.invalidate();

        Logger.debug("size", "width:" + headerWidth + " height:" + headerHeight);

        // 添加下拉刷新头，禁止点击
        addHeaderView(headerView, null, false);
        // 添加加载更多头,, 禁止点击
        addFooterView(footerView, null, false);

        this.setOnScrollListener(this);
    }

    /**
     * Measures a view that is not attached yet. Width comes from getChildMeasureSpec with an
     * unspecified parent spec of size 0. Height is exact when the layout params give a positive
     * pixel height and unspecified otherwise, so wrap-content views report their natural height.
     */
    private void measureView(View paramView) {
        ViewGroup.LayoutParams localLayoutParams = paramView.getLayoutParams();
        if (localLayoutParams == null) {
            localLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int i = ViewGroup.getChildMeasureSpec(0, 0, localLayoutParams.width);
        int j = localLayoutParams.height;
        if (j > 0) {
            j = View.MeasureSpec.makeMeasureSpec(j, View.MeasureSpec.EXACTLY);
        } else {
            j = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        paramView.measure(i, j);
    }

    /**
     * 加载完成后的状态
     */
    private void resetLoadMore() {
        // Takes the footer from the busy look set by its click handler back to the idle text;
        // completeRefresh calls it as well.
        footProgress.setVisibility(View.GONE);
        loadMoreText.setText(R.string.tip_look_more);
    }

    /**
     * Only REFRESHING_STATE and DONE_STATE set the top padding here: 0 shows the progress area and
     * minus progressHeight hides it. In the pull and release states, onTouchEvent sets the padding
     * itself from the drag distance.
     */
    private void updateHeaderState() {
        switch (refreshState) {
            case RELEASE_TO_REFRESH_STATE: // 松开刷新
                headerProgress.setVisibility(View.GONE);
                pullText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                pullText.setText(R.string.pull_to_refresh_release_label);
                Logger.debug("listview", "当前状态，松开刷新");
                break;
            case PULL_TO_REFRESH_STATE: // 下拉刷新
                headerProgress.setVisibility(View.GONE);
                pullText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);

                // Clears the flag left by the release state when the finger moves back under the
                // threshold.
                if (releasePending) {
                    releasePending = false;
                    pullText.setText("下拉刷新");
                } else {
                    pullText.setText("下拉刷新");
                }
                Logger.debug("listview", "当前状态，下拉刷新");
                break;
            case REFRESHING_STATE: // 刷新中
                headerView.setPadding(headerView.getPaddingLeft(), 0, headerView.getPaddingRight(),
                        headerView.getPaddingBottom());
                headerView.invalidate();
                headerProgress.setVisibility(View.VISIBLE);

                pullText.setText(R.string.pull_to_refresh_refreshing_label);

                lastUpdatedText.setVisibility(View.GONE);
                Logger.debug("listview", "当前状态，刷新中");
                break;
            case DONE_STATE: // 刷新完成
                headerView.setPadding(headerView.getPaddingLeft(), progressHeight * (-1),
                        headerView.getPaddingRight(), headerView.getPaddingBottom());
                headerView.invalidate();
                headerProgress.setVisibility(View.GONE);
                pullText.setText(R.string.pull_to_refresh_pull_label);
                lastUpdatedText.setVisibility(View.VISIBLE);
                Logger.debug("listview", "current state done");
                break;
            default:
                break;
        }
    }

    /**
     * Reached only from the touch-up transition out of RELEASE_TO_REFRESH_STATE, after the header
     * has switched to refreshing.
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Re-adds the footer only if the list has no footer at all, and shows it again after hideFooterView.
     */
    public void resetFooterView() {
        if (getFooterViewsCount() == 0) {
            addFooterView(footerView, null, false);
        }
        footerView.setVisibility(View.VISIBLE);
        // The footer text view is looked up again and set back to the idle text, which undoes both
        // showAllLoaded and a busy footer.
        loadMoreText = (TextView) footerView.findViewById(R.id.foot_textview_load_more);
        loadMoreText.setText(R.string.tip_look_more);
    }


    public void setDataAdapter(SimpleAdapter paramListAdapter, List<HashMap<String, Object>> data) {
        dataList = data;

        // data must not be null. The update time is stamped only when the list has items, so an
        // empty result keeps the previous text.
        if (dataList.size() > 0) {
            lastUpdatedText.setText("本次更新时间:" + DateUtils.getCurrentDateTime());
        }
        super.setAdapter(paramListAdapter);
    }

    /**
     * 设置新闻头条
     */
    public void setNewsHeader(String topimgpath, String topNewsTitle, String topNewsDes) {
        // Only the image's visibility depends on topimgpath, and no image is loaded here;
        // getNewtopimg exposes the view. A null or empty title or description becomes empty text,
        // because TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(topimgpath)) {
            newTopImage.setVisibility(View.VISIBLE);
            Logger.info("是否可以设定头条新闻", topimgpath);
        } else {
            newTopImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(topNewsTitle)) {
            newsTitleView.setText(topNewsTitle);
        } else {
            newsTitleView.setText("");
        }
        if (!TextUtils.isEmpty(topNewsDes)) {
            newsDescView.setText(topNewsDes);
        } else {
            newsDescView.setText("");
        }

    }


    public void removeFooter() {
        // Removes footerView whenever any footer exists; resetFooterView adds it back when the
        // footer count is zero.
        if (this.getFooterViewsCount() > 0) {
            this.removeFooterView(footerView);
        }
    }

    /*
	 * 下拉刷新处理完成
	 */
    public void completeRefresh() {
        // The owner calls this after onRefresh has finished; until then refreshState stays
        // REFRESHING_STATE and onTouchEvent ignores pulls.
        refreshState = DONE_STATE;// 改变标志
        updateHeaderState();// 改变头布局中显示的内容
        resetLoadMore();
    }

    /**
     * 已加载全部数据 <br/>
     */
    public void showAllLoaded() {
        // Collapses the header the way completeRefresh does, but leaves the footer showing the
        // all-loaded text; a later completeRefresh or resetFooterView brings back the idle text.
        refreshState = DONE_STATE;// 改变标志
        updateHeaderState();// 改变头布局中显示的内容
        footProgress.setVisibility(View.GONE);
        loadMoreText.setText(R.string.refreshed_all);
    }

    /**
     * 隐藏加载更多
     */
    public void hideFooterView() {
        refreshState = DONE_STATE;// 改变标志
        updateHeaderState();// 改变头布局中显示的内容
        // The footer stays attached and only becomes GONE; resetFooterView makes it visible again,
        // while removeFooter detaches it.
        footerView.setVisibility(View.GONE);
    }

    /**
     * 隐藏刷新信息
     */
    public void hideHeaderContent() {
        // headerContent sits inside the header, so the header row itself stays in the list.
        headerContent.setVisibility(View.GONE);
    }

    public void showHeaderContent() {
        headerContent.setVisibility(View.VISIBLE);
    }


    public ImageView getNewtopimg() {
        return newTopImage;
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int arg1,
                         int paramInt2, int arg3) {
        // Only the first visible position is kept. The value 0 means the header row, which was
        // added first, is at least partly on screen.
        this.firstVisibleItem = arg1;
    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
        // Kept so that a pull reaches release-to-refresh only while the list reports
        // SCROLL_STATE_TOUCH_SCROLL.
        this.scrollState = paramInt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //如果第一个子项可见
                if (firstVisibleItem == 0 && !touchTracking) {
                    // A pull measured from this point starts only when the list is already at its
                    // top; touches lower down begin tracking in ACTION_MOVE once the top is
                    // reached.
                    pullStartY = (int) evt.getY();
                    touchTracking = true;
                }
                touchDownY = (int) evt.getY();
                touchDownX = (int) evt.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUpY = (int) evt.getY();
                touchUpX = (int) evt.getX();
                dragDistanceY = Math.abs(touchUpY - touchDownY);
                dragDistanceX = Math.abs(touchUpX - touchDownX);

                // Only the pull and release states react to lifting the finger. A short pull
                // collapses the header, while a pull past the threshold switches to refreshing,
                // shows the progress area at padding 0 and calls the listener; refreshing and done
                // stay as they are.
                if (refreshState != REFRESHING_STATE && refreshState != LOADING_STATE && refreshState != DONE_STATE) {
                    if (refreshState == PULL_TO_REFRESH_STATE) {
                        refreshState = DONE_STATE;
                        updateHeaderState();
                    } else if (refreshState == RELEASE_TO_REFRESH_STATE) {
                        refreshState = REFRESHING_STATE;
                        updateHeaderState();
                        notifyRefresh();
                    }
                }
                // Reset at the end of every touch so that the next gesture picks a fresh
                // pullStartY.
                touchTracking = false;
                releasePending = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) evt.getY();
                // Starts tracking in the middle of a gesture when scrolling brings the list back
                // to its top, so the pull is measured from where the top was reached rather than
                // from the first touch.
                if (!touchTracking && firstVisibleItem == 0) {
                    touchTracking = true;
                    pullStartY = moveY;
                }

                // While refreshing, moves change nothing, and the header keeps its padding until
                // completeRefresh runs.
                if (refreshState != REFRESHING_STATE && touchTracking && refreshState != LOADING_STATE) {
                    if (refreshState == RELEASE_TO_REFRESH_STATE) {
                        // Moving back under the threshold returns to the pull state, and moving
                        // above the start point collapses the header.
                        if (moveY - pullStartY < pullThreshold && moveY - pullStartY > 0) {
                            refreshState = PULL_TO_REFRESH_STATE;
                            updateHeaderState();
                        } else if (moveY - pullStartY <= 0) {
                            refreshState = DONE_STATE;
                            updateHeaderState();
                        }

                    } else if (refreshState == PULL_TO_REFRESH_STATE) {
                        Logger.info("top", (moveY - pullStartY) + "---" + pullThreshold);
                        // Release needs both the distance and an active touch scroll. For example,
                        // with an 80 px threshold, 85 px of travel during a touch scroll switches
                        // to release.
                        if (moveY - pullStartY >= pullThreshold && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                            refreshState = RELEASE_TO_REFRESH_STATE;
                            releasePending = true;
                            updateHeaderState();
                        } else if (moveY - pullStartY <= 0) {
                            refreshState = DONE_STATE;
                            updateHeaderState();
                        }
                    } else if (refreshState == DONE_STATE) {
                        // From the done state, any downward travel from pullStartY starts a pull.
                        if (moveY - pullStartY > 0) {
                            refreshState = PULL_TO_REFRESH_STATE;
                            updateHeaderState();
                        }
                    }

                    // 更新头布局的visiable padding属性
                    if (refreshState == PULL_TO_REFRESH_STATE) {
                        // The header follows a third of the finger travel. With progressHeight 60,
                        // a 90 px drag gives a top padding of -60 + 30 = -30, which shows 30 px
                        // more of the header than when it is collapsed.
                        headerView.setPadding(headerView.getPaddingLeft(), -1 * progressHeight
                                        + (moveY - pullStartY) / 3, headerView.getPaddingRight(),
                                headerView.getPaddingBottom());
                        headerView.invalidate();
                    }

                    //松开刷新状态
                    if (refreshState == RELEASE_TO_REFRESH_STATE) {
                        // Uses the same one-third formula as the pull state. At 180 px of travel
                        // the padding reaches 0 and the whole progress area is visible.
                        headerView.setPadding(headerView.getPaddingLeft(),
                                (moveY - pullStartY) / 3 - progressHeight, headerView.getPaddingRight(),
                                headerView.getPaddingBottom());
                        headerView.invalidate();
                    }

                }
                break;
            default:

                break;
        }
        // Every event still goes to ListView, so normal scrolling and clicks keep working
        // alongside the pull handling.
        return super.onTouchEvent(evt);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener paramOnLoadMoreListener) {
        this.loadMoreListener = paramOnLoadMoreListener;
    }

    public void setUpdateTime(String currentDateTime) {
        // Overwrites the time stamped by setDataAdapter with a string supplied by the caller.
        lastUpdatedText.setText("本次更新时间:" + currentDateTime);
    }

    public void setonRefreshListener(OnRefreshListener paramOnRefreshListener) {
        // A null listener is allowed, because notifyRefresh checks for it.
        this.refreshListener = paramOnRefreshListener;
    }

    /**
     * [下拉刷新回调] <br/>
     */
    public static abstract interface OnRefreshListener {
        /**
         * [下拉刷新方法]<br/>
         */
        public abstract void onRefresh();
    }

    /**
     * [加载更多回调] <br/>
     */
    public static abstract interface OnLoadMoreListener {

        /**
         * [加载更多]<br/>
         */
        public abstract void loadMore();

    }

}
