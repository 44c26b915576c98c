package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Clickable button of an image above a label: the image is the top compound drawable
 * (android:drawableTop), the label the text.
 */
public class ImageText extends TextView {

	public ImageText(Context context) {
		this(context, null);
	}

	public ImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}
}
