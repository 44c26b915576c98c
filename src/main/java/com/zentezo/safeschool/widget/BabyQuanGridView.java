/*
 * Grid view that measures every row at full height instead of scrolling inside itself.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class BabyQuanGridView extends GridView {
    public BabyQuanGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onMeasure(int paramInt1, int paramInt2) {
        // A very large AT_MOST height lets GridView add up the heights of all rows, while the
        // width spec passes through unchanged.
        super.onMeasure(paramInt1, View.MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }
}
