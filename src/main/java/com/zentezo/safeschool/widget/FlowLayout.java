/*
 * Lays children out left to right in rows, starting a new row when the next child would pass the
 * measured width. onMeasure measures every child, computes each child's rectangle into childRects
 * and sizes the layout to fit them. onLayout then only applies those rectangles, so it relies on a
 * measure pass made with the current children. The generate methods create MarginLayoutParams, and
 * the margin casts in onMeasure depend on that type.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义ViewGroup，流布局.
 * 
 */
public class FlowLayout extends ViewGroup {
	class ChildRect {
		int left;
		int top;
		int right;
		int bottom;
	}

	/**
	 * One rectangle per child, in child order, rebuilt on every measure pass.
	 */
	ChildRect[] childRects;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams lp) {
		return new MarginLayoutParams(lp);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(childRects[i].left, childRects[i].top,
					childRects[i].right, childRects[i].bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Children are measured with the parent's own specs, ignoring their margins, before their
		// widths are used to place them.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		childRects = new ChildRect[getChildCount()];
		for (int i = 0; i < getChildCount(); i++) {
			childRects[i] = new ChildRect();
			View child = getChildAt(i);
			if (i > 0) {
				int rightMargin = ((MarginLayoutParams) getChildAt(i - 1)
						.getLayoutParams()).rightMargin;
				int rightMarginBefore = childRects[i - 1].right + rightMargin;
				// Example: with width 300, a previous right edge of 200 and right margin of 10,
				// and a next child with left margin 10 and width 90, the sum is 200 + 10 + 10 + 90
				// = 310, which exceeds 300, so the child starts a new row.
				if (rightMarginBefore
						+ ((MarginLayoutParams) child.getLayoutParams()).leftMargin
						+ child.getMeasuredWidth() > widthSize) {
					// 放不下时换行
					childRects[i].left = ((MarginLayoutParams) child
							.getLayoutParams()).leftMargin;
					// The new row's top is measured from the lowest bottom of the children so far.
					childRects[i].top = height
							+ ((MarginLayoutParams) child.getLayoutParams()).topMargin;
					childRects[i].right = childRects[i].left
							+ child.getMeasuredWidth();
					childRects[i].bottom = childRects[i].top
							+ child.getMeasuredHeight();
				} else {
					childRects[i].left = childRects[i - 1].right
							+ ((MarginLayoutParams) child.getLayoutParams()).leftMargin
							+ rightMargin;
					// A child on the same row shares the previous child's top, so the children in
					// a row align by their top edges.
					childRects[i].top = childRects[i - 1].top;
					childRects[i].right = childRects[i].left
							+ child.getMeasuredWidth();
					childRects[i].bottom = childRects[i].top
							+ child.getMeasuredHeight();
				}
			} else {
				// The first child sits at its own left and top margins.
				childRects[i].left = ((MarginLayoutParams) child
						.getLayoutParams()).leftMargin;
				childRects[i].top = ((MarginLayoutParams) child
						.getLayoutParams()).topMargin;
				childRects[i].right = childRects[i].left
						+ child.getMeasuredWidth();
				childRects[i].bottom = childRects[i].top
						+ child.getMeasuredHeight();
			}
			// Width is the widest right edge, and height is the lowest bottom edge. With no
			// children, both stay 0.
			width = Math.max(width, childRects[i].right);
			height = Math.max(height, childRects[i].bottom);
		}

		// In EXACTLY mode the spec size wins; in AT_MOST and UNSPECIFIED the content size is used
		// as it is, without clamping to the spec.
		setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize
				: width, (heightMode == MeasureSpec.EXACTLY) ? heightSize
				: height);
	}

}
