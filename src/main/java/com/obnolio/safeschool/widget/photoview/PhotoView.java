/*
 * Draws a drawable through three matrices. baseMatrix fits it centred in the view, zoomMatrix
 * holds the user's zoom and pan, and drawMatrix, their product, is passed to setImageMatrix by
 * applyMatrix. Pinch and double tap scale zoomMatrix through zoomBy, which keeps the scale between
 * 1 and MAX_SCALE; drags translate it. Each applyMatrix then recentres or closes gaps and records
 * the shown bounds in displayRect, which the edge checks and tap fractions read. A new drawable,
 * resource or view size resets both matrices.
 */
package com.obnolio.safeschool.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted in the centre and can be zoomed: pinch or double tap to
 * zoom (up to 3x), drag to move a zoomed picture, single tap to report a tap on the picture,
 * long press for the view's long-click listener.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * The picture's bounds in view pixels as of the last applyMatrix.
     */
    private final RectF displayRect = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly because this class's own setScaleType ignores calls; MATRIX is
        // needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Drags pan only a zoomed picture and are ignored during a pinch.
                // GestureDetector's dx is the previous x minus the current x, so translating by
                // -dx makes the picture follow the finger.
                if (getScale() > 1f && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    // At a horizontal edge the pager may take over the drag.
                    boolean atEdge = (dx < 0 && displayRect.left >= 0)
                            || (dx > 0 && displayRect.right <= getWidth());
                    // displayRect was refreshed by applyMatrix just above. For example, dragging
                    // right (dx < 0) while the left edge is already at 0 lets the parent
                    // intercept.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(!atEdge);
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles between fitted and 2x. The factor is target over current, so
                // from 1.5 the factor is 1/1.5 and the scale returns to 1.
                float target = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps outside the shown picture are not reported. Coordinates become fractions: a
                // tap at x 150 on a picture spanning 100 to 300 gives 0.25.
                if (photoTapListener != null && displayRect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoView.this,
                            (e.getX() - displayRect.left) / displayRect.width(),
                            (e.getY() - displayRect.top) / displayRect.height());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press triggers the long-click only when the view is long-clickable.
                if (isLongClickable()) {
                    performLongClick();
                }
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /**
     * The picture is always fitted in the centre and zoomed by this view, so other scale types
     * are ignored.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture clears the zoom and is fitted again.
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so it is recomputed.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // At touch down, a zoomed picture keeps the parent from intercepting so the drag can
            // pan. At scale 1 the parent may take the gesture.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // Both detectors see every event, and the method returns true so the view keeps receiving
        // the rest of the gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Zooming always scales both axes by the same factor, so the X scale entry stands for
        // both.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the resulting scale to 1..3. At 2.5, a factor of 1.5 would give 3.75, so the
        // factor becomes 3/2.5 = 1.2.
        float scale = getScale() * factor;
        if (scale < 1f) {
            factor = 1f / getScale();
        } else if (scale > MAX_SCALE) {
            factor = MAX_SCALE / getScale();
        }
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void resetMatrix() {
        // Called from ImageView's constructor before the fields are set.
        if (baseMatrix == null) {
            return;
        }
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable d = getDrawable();
        // With no drawable of positive size, or before the view has a size, baseMatrix stays the
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed picture covering the view where it is larger than the view, and centred
     * where it is smaller, then shows it.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            // The first pass maps the picture to find how far it strays and adds the correction to
            // zoomMatrix. The second pass recomputes so displayRect matches what is drawn.
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
            zoomMatrix.postTranslate(correction(displayRect.left, displayRect.right, getWidth()),
                    correction(displayRect.top, displayRect.bottom, getHeight()));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
        } else {
            // With no drawable, displayRect keeps its previous bounds.
            drawMatrix.set(baseMatrix);
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Shift along one axis. A span that fits is centred: 200 px starting at 10 in a 300 px view
     * gives (300-200)/2 - 10 = 40, so it moves to 50..250. A larger span is only moved to close a
     * gap at either end: start 20 and end 520 in 300 gives -20.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
