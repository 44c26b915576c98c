/*
 * Text view that fills its top-left half with a colored shape, cut off at the very corner, and
 * draws its text tilted across that shape. The corner color and size come from the CornerTextView
 * styleable. onMeasure stores the measured size, and onDraw builds the shape from that size before
 * drawing the rotated text.
 */
package com.zentezo.safeschool.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zentezo.safeschool.R;

@SuppressLint("AppCompatCustomView")
public class  CornerTextView extends TextView{
	private int cornerColor;
	private int viewWidth;
	private int viewHeight;
	private float degree;
	private float cornerSize;
	private Context context;
	public CornerTextView(Context context) {
		this(context, null);
	}

	public CornerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CornerTextView);
		// Indices 0 and 1 follow the order of R.styleable.CornerTextView. The
		// defaults are transparent and 10 px.
		cornerColor = a.getColor(0, getResources()
				.getColor(R.color.transparent));
		cornerSize = a.getDimension(1, 10);
		a.recycle();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = new RectF();
		rect.left = 0;// 左上角x
		rect.top = 0;// 左上角y
		rect.right = viewWidth;// 右下角x
		rect.bottom = viewHeight;// 右下角y
		Paint rectPaint = new Paint();
		rectPaint.setAntiAlias(true);//设置抗锯齿
		rectPaint.setStyle(Paint.Style.FILL);//设置填满
		rectPaint.setColor(cornerColor);
		Path path = new Path();
		// 移动一个默认的起始坐标，参照的是坐标轴的起点（）
		path.moveTo(0, viewHeight/5);
		path.lineTo(viewWidth/5, 0);
		path.lineTo(viewWidth, 0);
		path.lineTo(0, viewHeight);
		path.lineTo(0, viewHeight/5);
		path.close();// 封闭
		canvas.drawPath(path, rectPaint);
		canvas.save();
		// The shift and the -40 degree rotation apply only to super.onDraw, and restore undoes
		// them, so only the text is tilted.
		canvas.translate(getWidth()/8f, getExtendedPaddingTop());
		canvas.rotate(-40, getWidth()/3f, getHeight()/2F);
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cached here because onDraw builds the shape from these values; before the first measure
		// they are 0 and the shape is empty.
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}
	/**
	 * set the font type degree
	 */
	public void setDegree(float degree) {
		this.degree = degree;
	}
}
