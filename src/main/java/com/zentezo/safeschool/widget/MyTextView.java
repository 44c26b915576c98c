/*
 * Tells its parent whether a touch landed on a link. onTouchEvent clears a flag, lets TextView run
 * the movement method, and returns only that flag. The nested LinkClickMovementMethod sets the
 * flag when the touch hits a ClickableSpan. The flag is only ever set while
 * LinkClickMovementMethod is the view's movement method; otherwise every touch is left unconsumed.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Comment text with clickable spans. A touch that hits no span is not consumed, so the list row
 * under the text still receives its click and long click.
 */
public class MyTextView extends TextView {

	/**
	 * Set by LinkClickMovementMethod during the current event only.
	 */
	private boolean linkHit;

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(CharSequence text) {
		setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared first, so a hit from an earlier event cannot leak into this one.
		linkHit = false;
		super.onTouchEvent(event);
		// TextView's own result is ignored; only a span hit consumes the event.
		return linkHit;
	}

	/**
	 * Handles taps on ClickableSpans only; other touches are left to the view's parent.
	 */
	public static class LinkClickMovementMethod extends LinkMovementMethod {

		/**
		 * One shared instance, made lazily on first request; it keeps no per-view state.
		 */
		private static LinkClickMovementMethod instance;

		public static LinkClickMovementMethod getInstance() {
			if (instance == null) {
				instance = new LinkClickMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// MOVE and other actions return false, so drags reach the parent.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			// Removes padding and adds scroll, giving coordinates in the text layout.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			// Offset of the character nearest the touch on the line under it.
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
			// No span there: any highlight is cleared and the touch is not consumed.
			if (links.length == 0) {
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				// On DOWN the span's text is selected as visual feedback; the click fires only on
				// UP.
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			// Lets the view's onTouchEvent report the hit.
			if (widget instanceof MyTextView) {
				((MyTextView) widget).linkHit = true;
			}
			return true;
		}
	}
}
