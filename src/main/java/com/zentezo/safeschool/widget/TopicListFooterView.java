/*
 * Wraps a list footer made of a "load more" text and a progress bar, whose text, visibility and
 * click handling are set from outside. Both views are found in onFinishInflate, so the view must
 * be inflated from XML holding those ids; otherwise the text and progress setters work on null
 * views.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentezo.safeschool.R;

public class TopicListFooterView extends LinearLayout {

    private ProgressBar progressBar = null;
    private TextView moreTextView = null;


    public TopicListFooterView(Context context) {
        this(context, null);
    }

    public TopicListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        moreTextView = (TextView) findViewById(R.id.foot_textview_load_more);
        progressBar = (ProgressBar) findViewById(R.id.foot_progressbar_load_more);
    }

    public void setMoreTextClickListener(View.OnClickListener listener) {
        moreTextView.setOnClickListener(listener);
    }

    public void setMoreTextContent(String content) {
        moreTextView.setText(content);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setMoreTextVisible(int visible) {
        moreTextView.setVisibility(visible);
    }

    public void setProgressBarVisible(int visible) {
        progressBar.setVisibility(visible);
    }

    public void setSelfVisible(int visible) {
        this.setVisibility(visible);
    }
}
