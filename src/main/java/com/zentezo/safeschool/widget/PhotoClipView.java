package com.zentezo.safeschool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the crop screen: a square frame as wide as the view, centred vertically, with the
 * area outside it dimmed. The crop screen cuts out what lies inside the frame.
 */
public class PhotoClipView extends View {

	private final Paint shade = new Paint();
	private final Paint frame = new Paint();

	public PhotoClipView(Context context) {
		this(context, null);
	}

	public PhotoClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shade.setColor(0xAA000000);
		frame.setColor(0xFFFFFFFF);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int top = (height - width) / 2;
		canvas.drawRect(0, 0, width, top, shade);
		canvas.drawRect(0, top + width, width, height, shade);
		canvas.drawRect(1, top + 1, width - 1, top + width - 1, frame);
	}
}
