/*
 * Link movement method that fires a clickable span only on a short press. It records the time on
 * ACTION_DOWN and maps each touch to a text offset. On ACTION_UP it clicks the first span at that
 * offset if the press lasted at most 500 ms; longer presses are consumed without a click. Every
 * other action is handed to LinkMovementMethod.
 */
package com.zentezo.safeschool.text.link;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ShortPressLinkMovement extends LinkMovementMethod {

	long lastPressTime = 0;
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		boolean result =false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastPressTime = System.currentTimeMillis();
		}
		// Touch coordinates are relative to the view, so padding is removed and scroll added to
		// get layout coordinates; without this, a scrolled or padded TextView would resolve the
		// wrong character offset.
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();
		
		x += widget.getScrollX();
		y += widget.getScrollY();
		
		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			long diff = System.currentTimeMillis() - lastPressTime;
			// Example: down at t=1000, up at t=1600 gives diff 600, so the event is consumed and
			// no link fires; up at t=1300 gives 300 and the first span is clicked.
			if (diff > 500L) {
				//长按不处理
				result = true;
			} else {
				if (link.length > 0) {
					link[0].onClick(widget);
				}
				result = true;
			}
		} else {
			// Down, move and cancel go to the superclass, which keeps its own link-selection
			// handling.
			result = super.onTouchEvent(widget, buffer, event);
		}
		return result;
	}
	
	

}
