/*
 * Rounds the four corners of an ImageView by drawing the normal image into an offscreen bitmap,
 * erasing a wedge at each corner, and then copying the bitmap to the real canvas. Each draw*Corner
 * method builds a closed path from the corner point along both edges to a quarter arc, and fills
 * it with a DST_OUT paint so that region becomes transparent.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {

	/**
	 * The default of 5 is treated as dp and multiplied by density only when the view is built from
	 * code; with XML attributes it stays 5 raw pixels.
	 */
	private int radiusX = 5; 
	private int radiusY = 5; 

	private Paint paint;
	private Paint bitmapPaint;

	public RoundCornerImageView(Context context) {
		super(context);      
		init(context, null);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);      
		init(context, attrs);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);

	}

	private void init(Context context, AttributeSet attrs) {
		if (null == attrs) {
			// For example, a density of 2.0 turns the radius of 5 into 10 px on each axis.
			float density = context.getResources().getDisplayMetrics().density;
			radiusX *= density;
			radiusY *= density;
		} 

		// DST_OUT：擦除角上圆弧以外的区域
		paint = new Paint(); 
		paint.setColor(Color.WHITE); 
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint(); 
		// A null xfermode copies the finished bitmap with normal blending, so the erased corners
		// stay transparent on screen.
		bitmapPaint.setXfermode(null); 
	}
   
	private void drawTopLeftCorner(Canvas canvas){
		Path pathTopleft = new Path(); 
		pathTopleft.moveTo(0, radiusY); 
		pathTopleft.lineTo(0, 0); 
		pathTopleft.lineTo(radiusX, 0); 
		int offsetX = 0; 
		int offsetY = 0; 
		//从top开始逆时针画到left
		pathTopleft.arcTo(new RectF(offsetX ,
				offsetY, 
				offsetX + radiusX * 2, 
				offsetY + radiusY * 2),
			-90.f,
			-90.f
			); 
		pathTopleft.close();    
		canvas.drawPath(pathTopleft, paint);
	}
	private void drawBottomLeftCorner(Canvas canvas){
		Path pathTopleft = new Path(); 
		pathTopleft.moveTo(0, this.getHeight()-radiusY); 
		pathTopleft.lineTo(0, this.getHeight()); 
		pathTopleft.lineTo(radiusX, this.getHeight()); 
		int offsetX = 0; 
		int offsetY = this.getHeight()-2*radiusY;  
		// Starts at 90° (bottom of the oval) and sweeps clockwise to 180° (left), framing the
		// lower-left corner.
		pathTopleft.arcTo(new RectF(offsetX ,
				offsetY, 
				offsetX + radiusX * 2, 
				offsetY + radiusY * 2),
			90.f,
			90.f
			); 
		pathTopleft.close();    
		canvas.drawPath(pathTopleft, paint);
	}
	private void drawBottomRightCorner(Canvas canvas){
		Path pathTopleft = new Path(); 
		pathTopleft.moveTo(this.getWidth()-radiusX, this.getHeight()); 
		pathTopleft.lineTo(this.getWidth(), this.getHeight()); 
		pathTopleft.lineTo(this.getWidth(), this.getHeight()-radiusY); 
		int offsetX = this.getWidth()-2*radiusX;  
		int offsetY = this.getHeight()-2*radiusY;  
		// Starts at 0° (right side of the oval) and sweeps to 90° (bottom), framing the
		// lower-right corner.
		pathTopleft.arcTo(new RectF(offsetX ,
				offsetY, 
				offsetX + radiusX * 2, 
				offsetY + radiusY * 2),
			0.f,
			90.f
			);  
		pathTopleft.close();    
		canvas.drawPath(pathTopleft, paint);
	}
	private void drawTopRightCorner(Canvas canvas){
		Path pathTopleft = new Path(); 
		pathTopleft.moveTo(this.getWidth(), radiusY); 
		pathTopleft.lineTo(this.getWidth(), 0); 
		pathTopleft.lineTo(this.getWidth()-radiusX, 0); 
		int offsetX = this.getWidth()-2*radiusX;  
		int offsetY = 0;    
		// Starts at -90° (top of the oval) and sweeps to 0° (right), framing the upper-right
		// corner.
		pathTopleft.arcTo(new RectF(offsetX ,
				offsetY, 
				offsetX + radiusX * 2, 
				offsetY + radiusY * 2),
			-90.f,
			90.f
			); 
		pathTopleft.close();    
		canvas.drawPath(pathTopleft, paint);
	}

	@Override
	public void draw(Canvas canvas) {
		// The erasing is done on a separate ARGB_8888 bitmap so that DST_OUT clears only the
		// image's own pixels and not what lies beneath the view; Bitmap.createBitmap rejects a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888); 
		Canvas bitmapCanvas = new Canvas(bitmap); 
		super.draw(bitmapCanvas); 

		drawTopLeftCorner(bitmapCanvas);
		drawTopRightCorner(bitmapCanvas);
		drawBottomLeftCorner(bitmapCanvas);
		drawBottomRightCorner(bitmapCanvas);

		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint); 
		// The bitmap is created and released again on every draw.
		bitmap.recycle(); 
	} 
	
}
