/*
 * Draws an ImageView rotated by a set angle about its centre, and redraws whenever the angle
 * changes.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatingImageView extends ImageView
{
   /**
    * The rotation angle in degrees
    */
   private int degrees = 0;

   public RotatingImageView(Context context)
   {
      super(context);
   }

   public RotatingImageView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public RotatingImageView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
   }

   @Override
   /**
    * Rotate the image around the view's center
    */
   protected void onDraw(Canvas canvas)
   {
      int cx = this.getTop();
      int cy = this.getLeft();
      int ch = this.getBottom();
      int cw = this.getRight();

      // Right minus left and bottom minus top are the view's width and height, so this is the
      // centre in the view's own coordinates; a 200×100 view rotates about (100, 50).
      float centerX = (cw - cy) / 2.0f;
      float centerY = (ch - cx) / 2.0f;

      // Saving and then restoring to this count keeps the rotation from affecting whatever draws
      // on the canvas afterwards.
      int canvasSave = canvas.save();

      canvas.rotate(degrees, centerX, centerY);

      super.onDraw(canvas);

      canvas.restoreToCount(canvasSave);
   }

   /**
    * Set the rotation in degrees and invalidate this view
    */
   public void setDegress(int degress)
   {
      // invalidate schedules the onDraw that applies the new angle.
      this.degrees = degress;
      this.invalidate();
   }
}
