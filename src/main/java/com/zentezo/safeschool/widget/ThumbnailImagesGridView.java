/*
 * Makes a GridView report the full height of all its rows, so it grows to fit its content rather
 * than scrolling on its own.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 按全部内容高度展开的GridView
 */
public class ThumbnailImagesGridView extends GridView
{

    public ThumbnailImagesGridView(Context context)
    {
        this(context, null);
    }

    public ThumbnailImagesGridView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ThumbnailImagesGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A MeasureSpec keeps its mode in the top two bits, so shifting by 2 gives the largest
        // size that fits; AT_MOST with that size lets GridView add up every row.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
