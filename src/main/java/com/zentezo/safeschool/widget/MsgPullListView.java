/*
 * Adds pull-to-load-older-messages to a ListView. The constructor adds a hidden header TextView.
 * onTouchEvent watches each gesture. It records where a pull starts while the list is at its top
 * and shows a prompt as the finger moves down. On release past the threshold it sets the
 * refreshing flag and calls the listener. While that flag is set, gestures are not tracked at all,
 * so the owner must call onRefreshComplete after loading. Every event is still passed to ListView,
 * so normal scrolling and clicks keep working; the header only changes visibility and never
 * offsets the list.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Message list that loads older messages: pulling down at the top past a threshold and letting go
 * calls OnRefreshListener.onRefresh; onRefreshComplete hides the header again.
 */
public class MsgPullListView extends ListView {
    /**
     * Pull distance in dp; the constructor turns it into pixels.
     */
    private static final int PULL_THRESHOLD_DP = 60;

    private TextView headerText;
    private OnRefreshListener refreshListener;
    /**
     * While true, no pull is tracked and no new refresh can start, until onRefreshComplete resets
     * it.
     */
    private boolean refreshing = false;
    /**
     * -1 means no pull is in progress; otherwise it is the y where the pull started.
     */
    private float downY = -1;
    private int threshold;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public MsgPullListView(Context context) {
        this(context, null);
    }

    public MsgPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, density 2.0 gives 60 * 2.0 = 120 px.
        threshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        // A quarter of the threshold above and below the text, e.g. 30 px each at 120 px.
        headerText.setPadding(0, threshold / 4, 0, threshold / 4);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(0xFF888888);
        headerText.setVisibility(View.GONE);
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The header is not selectable, but it occupies position 0, so item positions reported by
        // the ListView include it.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Also hides the loading text shown since the refresh started.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    private boolean atTop() {
        // At the top when position 0 (the header) is first and its top is not scrolled above the
        // list edge; an empty list also counts as the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!refreshing) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press while the list is scrolled down starts no pull.
                    downY = atTop() ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that scrolls the list back to its top starts the pull from that
                    // point, so the distance counts only the pull beyond the top.
                    if (downY < 0 && atTop()) {
                        downY = event.getY();
                    }
                    if (downY >= 0) {
                        float distance = event.getY() - downY;
                        if (distance > 0) {
                            headerText.setVisibility(View.VISIBLE);
                            // The prompt switches to the release text once the distance reaches
                            // the threshold.
                            headerText.setText(distance >= threshold ? "松开加载更多" : "下拉加载更多");
                        } else {
                            headerText.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a real release counts; CANCEL always hides the header. With threshold
                    // 120, downY 50 and release at 180: 130 >= 120, so the refresh starts.
                    if (downY >= 0 && event.getAction() == MotionEvent.ACTION_UP
                            && event.getY() - downY >= threshold) {
                        refreshing = true;
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText("正在加载...");
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        headerText.setVisibility(View.GONE);
                    }
                    // Resets for the next gesture, whatever the outcome.
                    downY = -1;
                    break;
                default:
                    break;
            }
        }
        // Always delegated, so the list scrolls and clicks as usual during a pull.
        return super.onTouchEvent(event);
    }
}
