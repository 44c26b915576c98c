/*
 * List view that reports the full height of all its rows instead of scrolling them itself.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

public class CommentsListView extends ListView{
	private LayoutInflater inflater;
	public CommentsListView(Context context) {
		// The constructors chain from the one-argument form to the three-argument form, and each
		// one calls initView, so it runs up to three times; it only assigns the inflater.
		this(context, null);
		initView(context);
	}

	private void initView(Context context) {
		inflater=LayoutInflater.from(context);
	}
	public CommentsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		 initView(context);
	}

	public CommentsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	@Override
	public void onMeasure(int paramInt1, int paramInt2) {
		// A very large AT_MOST height makes ListView measure and add up every row.
		super.onMeasure(paramInt1, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
	}
}
