/*
 * Same corner rounding as RoundCornerImageView, with an offscreen bitmap and one DST_OUT wedge per
 * corner, but here the radii can be read from XML attributes. The arc ovals are radiusX by radiusY
 * rather than twice that, so the visible curve has half the stored radius. A stored radius of 10
 * px, for example, gives a 5 px arc, and the straight edge segments still reach 10 px from the
 * corner.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.zentezo.safeschool.R;

public class RoundImageView extends ImageView {

	private int radiusX = 5; 
	private int radiusY = 5; 

	private Paint paint;
	private Paint bitmapPaint;

	public RoundImageView(Context context) {
		super(context);      
		init(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);      
		init(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);

	}

	private void init(Context context, AttributeSet attrs) {
		if (null != attrs) {
			// Values are read by position in the RoundAngleImageView styleable: index 2 gives
			// radiusX and index 1 gives radiusY. Each falls back to the current default of 5 px
			// when absent, and XML radii are never scaled by density.
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			
			int cornerRadius = ta.getDimensionPixelSize(2, radiusX);
			radiusX = cornerRadius;
			
			cornerRadius = ta.getDimensionPixelSize(1, radiusY);
			radiusY = cornerRadius;
			// The TypedArray must be recycled once both values have been read.
			ta.recycle();
		} else {
			// Without XML, the default of 5 is treated as dp, so a density of 3.0 gives 15 px.
			float density = context.getResources().getDisplayMetrics().density;
			radiusX *= density;
			radiusY *= density;
		}

		// DST_OUT：擦除角上圆弧以外的区域
		paint = new Paint(); 
		paint.setColor(Color.WHITE); 
		paint.setAntiAlias(true);
		// DST_OUT uses the white path's alpha to clear the pixels it covers, so the colour itself
		// never appears.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint(); 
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
				offsetX + radiusX, 
				offsetY + radiusY),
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
		int offsetY = this.getHeight()-radiusY;  
		// Bottom-left oval from 90° to 180°, placed radiusY above the bottom edge.
		pathTopleft.arcTo(new RectF(offsetX ,
				offsetY, 
				offsetX + radiusX, 
				offsetY + radiusY),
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
		int offsetX = this.getWidth()-radiusX;  
		int offsetY = this.getHeight()-radiusY;  
		// Bottom-right oval from 0° to 90°, inset by one radius on each axis from the far corner.
		pathTopleft.arcTo(new RectF(offsetX ,
				offsetY, 
				offsetX + radiusX, 
				offsetY + radiusY),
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
		int offsetX = this.getWidth()-radiusX;  
		int offsetY = 0;    
		// Top-right oval from -90° to 0°, inset by radiusX from the right edge.
		pathTopleft.arcTo(new RectF(offsetX ,
				offsetY, 
				offsetX + radiusX, 
				offsetY + radiusY),
			-90.f,
			90.f
			); 
		pathTopleft.close();    
		canvas.drawPath(pathTopleft, paint);
	}

	@Override
	public void draw(Canvas canvas) {
		// The offscreen bitmap keeps the DST_OUT erasing to the image's own pixels; a zero-sized
		// view makes Bitmap.createBitmap fail.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888); 
		Canvas bitmapCanvas = new Canvas(bitmap); 
		super.draw(bitmapCanvas); 

		drawTopLeftCorner(bitmapCanvas);
		drawTopRightCorner(bitmapCanvas);
		drawBottomLeftCorner(bitmapCanvas);
		drawBottomRightCorner(bitmapCanvas);

		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint); 
		bitmap.recycle(); 
	} 
	
}
