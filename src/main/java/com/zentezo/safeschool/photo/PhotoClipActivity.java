/*
 * Lets the user drag and pinch a photo behind a square clip frame, then saves the square under
 * that frame as a new image. loadData decodes the picture at the path held by OutputPathStore and
 * sets the starting scale and offsets; initImageMatrix, run once after the first layout, places
 * the image so its shorter side fills the square and records the vertical bounds. onTouch edits
 * the shared imageMatrix directly, and on finger-up either ScaleRunnable or TranslateRunnable
 * animates it back in steps of 16 ms. saveClippedImage turns the final matrix back into
 * source-pixel coordinates and returns the written path to the caller in the "file_path" extra.
 */
package com.zentezo.safeschool.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.ImageUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.OutputPathStore;
import com.zentezo.safeschool.widget.PhotoClipView;

import java.io.ByteArrayOutputStream;

public class PhotoClipActivity extends BaseActivity implements OnClickListener,
        OnTouchListener {

    private Button saveButton;
    private Button cancelButton;
    private PhotoClipView clipView;

    private Bitmap sourceBitmap;

    private ImageView imageView;
    /**
     * imageMatrix is the live transform shown by imageView; savedMatrix is a snapshot taken when a
     * gesture starts, so each move event rebuilds from it rather than piling up deltas.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
     */
    private int touchMode = 0;
    private PointF lastTouchPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance when the second finger went down; pinch scale is measured against it.
     */
    float lastSpacing = 1f;

    /**
     * offsetX, offsetY, scaledWidth, scaledHeight and initScale are filled by decodeScaledBitmap
     * and read by initImageMatrix and translateIntoBounds.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int scaledWidth = 0;
    private int scaledHeight = 0;
    /**
     * Updated after each handled touch event except ACTION_UP, from the matrix's X and Y scale
     * terms.
     */
    private float currentScale = 0.0f;
    private float currentScaleY = 0.0f;
    private float heightOffset = 0.0f;
    private int clipSize = 0;

    private int displayWidth = 0;
    private int displayHeight = 0;

    /**
     * Slides the image back toward the clip bounds by at most translateStep pixels per frame until
     * translateIntoBounds reports both axes settled.
     */
    private class TranslateRunnable implements Runnable {

        private final float translateStep = 15.0f;

        public TranslateRunnable() {
        }

        @Override
        public void run() {
            // A false result means at least one axis still had a full step to go, so the runnable
            // re-posts itself for the next frame.
            if (!translateIntoBounds(translateStep)) {
                imageView.postDelayed(this, 16);
            }
        }
    }

    /**
     * Grows the image by zoomStep per frame until its scale reaches mTargetScale, re-centering
     * after each step.
     */
    private class ScaleRunnable implements Runnable {

        private final float zoomStep = 1.07f;

        private float mTargetScale;
        private float mCurrentScale;

        public ScaleRunnable(float currentScale, float targetScale) {
            mCurrentScale = currentScale;
            mTargetScale = targetScale;
        }

        @Override
        public void run() {
            Logger.debug("dcc", "mCurrentScale=" + mCurrentScale
                    + ", mTargetScale=" + mTargetScale);

            if (imageView == null) {
                return;
            }

            float multi = zoomStep;

            // Clamps the last step so the scale lands exactly on the target: at 0.98 with target
            // 1.0, 0.98 * 1.07 exceeds 1.0, so multi becomes 1.0 / 0.98.
            if ((mCurrentScale * zoomStep) > mTargetScale) {
                multi = mTargetScale / mCurrentScale;
            }

            imageMatrix.postScale(multi, multi);
            imageView.setImageMatrix(imageMatrix);
            // The scale is read back from the view's matrix rather than multiplied locally, so the
            // loop stops on the value actually applied.
            mCurrentScale = readScale();
            centerImage();

            if (mCurrentScale < mTargetScale) {
                imageView.postDelayed(this, 16);
            }
        }
    }

    /**
     * Straight-line distance between the first two pointers: fingers at (0,0) and (30,40) give 50.
     */
    private float calcSpacing(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void calcMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking drops the pointer index bits so second-finger down and up events match
        // POINTER_DOWN and POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            savedMatrix.set(imageMatrix);
            lastTouchPoint.set(event.getX(), event.getY());
            touchMode = 1;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            lastSpacing = calcSpacing(event);
            // Pinch mode starts only if the fingers are more than 10 px apart, which keeps spacing
            // / lastSpacing away from a near-zero divisor.
            if (lastSpacing > 10f) {
                savedMatrix.set(imageMatrix);
                calcMidPoint(midPoint, event);
                touchMode = 2;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting one of two fingers ends the gesture, so the remaining finger does not drag
            // until a new ACTION_DOWN.
            touchMode = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchMode == 1) {
                // Restoring the snapshot and applying the total offset from the down point keeps
                // the drag equal to the finger's net movement.
                imageMatrix.set(savedMatrix);
                imageMatrix.postTranslate(event.getX() - lastTouchPoint.x,
                        event.getY() - lastTouchPoint.y);
            } else if (touchMode == 2) {
                float spacing = calcSpacing(event);
                if (spacing > 10f) {
                    imageMatrix.set(savedMatrix);
                    // Ratio to the starting spacing: fingers that go from 100 px to 150 px apart
                    // give 1.5, applied around the starting midpoint.
                    float scale = spacing / lastSpacing;
                    Logger.debug("dcc", "scale=" + scale);
                    imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

                }
            }
            break;
        case MotionEvent.ACTION_UP:
            touchMode = 0;
            // Returns early below, so the matrix is not re-applied here; the posted runnable
            // shrinks-back is reversed by zooming up to initScale, otherwise the image is slid
            // back inside the frame.
            if (currentScale < initScale) {
                ScaleRunnable scaleRunnable = new ScaleRunnable(currentScale,
                        initScale);
                imageView.post(scaleRunnable);
            } else {
                Logger.debug("dcc", "action up translate runnable start !");
                TranslateRunnable translateRunnnable = new TranslateRunnable();
                imageView.post(translateRunnnable);
            }
            return true;
        }

        // Every non-UP event pushes the edited matrix to the view and refreshes the cached scale
        // values used on release.
        view.setImageMatrix(imageMatrix);
        float[] values = new float[9];
        imageMatrix.getValues(values);
        currentScale = values[Matrix.MSCALE_X];
        currentScaleY = values[Matrix.MSCALE_Y];

        return true;
    }

    /**
     * Maps the drawable's bounds through imageMatrix and moves each axis toward its limit by at
     * most translateStep. Horizontally the limits are 0 and clipSize; vertically they come from
     * imageTop and imageBottom. It returns true only when neither axis needed a full step; with a
     * left gap of 40 and a step of 15 the moves are -15, -15, then -10, returning true.
     */
    private boolean translateIntoBounds(float translateStep) {
        boolean canTranslateX = true;
        boolean canTranslateY = true;

        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());

                imageMatrix.mapRect(rect);

                float deltaX = 0.0f;
                float deltaY = 0.0f;
                // Left edge has moved right of the frame; the right-edge check runs only when the
                // left edge is fine.
                if (rect.left > 0) {
                    if (rect.left < translateStep) {
                        deltaX = -rect.left;
                        canTranslateX = true;
                    } else {
                        deltaX = -translateStep;
                        canTranslateX = false;
                    }
                } else if ((clipSize - rect.right) > 0) {
                    if ((clipSize - rect.right) < translateStep) {
                        deltaX = (clipSize - rect.right);
                        canTranslateX = true;
                    } else {
                        deltaX = translateStep;
                        canTranslateX = false;
                    }
                } else {
                    canTranslateX = true;
                }

                float topZero;
                float bottomZero;

                // For an image taller than the square, imageTop + verticalPadding equals the frame
                // top set in initImageMatrix, so the limits become the frame edges; a shorter
                // image is held to its starting top and bottom.
                if (scaledHeight > clipSize) {
                    topZero = rect.top - imageTop - verticalPadding;
                    bottomZero = imageBottom - rect.bottom - verticalPadding;
                } else {
                    topZero = rect.top - imageTop;
                    bottomZero = imageBottom - rect.bottom;
                }

                if (topZero > 0) {
                    if (topZero < translateStep) {
                        deltaY = -topZero;
                        canTranslateY = true;
                    } else {
                        deltaY = -translateStep;
                        canTranslateY = false;
                    }
                } else if (bottomZero > 0) {
                    if (bottomZero < translateStep) {
                        deltaY = bottomZero;
                        canTranslateY = true;
                    } else {
                        deltaY = translateStep;
                        canTranslateY = false;
                    }
                } else {
                    canTranslateY = true;
                    deltaY = 0;
                }

                imageMatrix.postTranslate(deltaX, deltaY);
                imageView.setImageMatrix(imageMatrix);
            }
        }

        return canTranslateX && canTranslateY;
    }

    /**
     * initScale is set by decodeScaledBitmap; imageTop, imageBottom and verticalPadding are
     * recorded by initImageMatrix from the first placement.
     */
    private float initScale = 1.0f;
    private float imageTop = 0;
    private float imageBottom = 0;
    private float verticalPadding = 0;

    /**
     * Runs from the global-layout callback because it needs the measured width and height of the
     * clip view. It switches the view to matrix scaling, scales by initScale, and shifts the image
     * so the scaled picture is centered on the square clip area. It also assigns clipView, which
     * saveClippedImage reads.
     */
    @SuppressWarnings("unused")
    private void initImageMatrix() {
        Matrix matrix = imageView.getImageMatrix();
        imageView.setScaleType(ScaleType.MATRIX);
        imageMatrix.set(matrix);
        imageMatrix.postScale(initScale,
                initScale);
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float mtrans_x = values[Matrix.MTRANS_X];
        float mtrans_y = values[Matrix.MTRANS_Y];
        float mscale_x = values[Matrix.MSCALE_X];
        float mscale_y = values[Matrix.MSCALE_Y];

        clipView = (PhotoClipView) findViewById(R.id.clip);
        int clipViewWidth = clipView.getWidth();
        int clipViewHeight = clipView.getHeight();

        Logger.debug("test", "initImageMatrix() clipViewWidth="
                + clipViewWidth);

        // The square frame is vertically centered in the clip view: a 1080x1920 view gives (1920 -
        // 1080) / 2 = 420. Integer division happens before the float conversion.
        heightOffset = ((clipViewHeight - clipViewWidth) / 2) * 1.0f;
        // offsetY is half the overhang of a taller image, so moving up by it centers the picture's
        // middle on the frame.
        if (scaledHeight > clipViewWidth) {
            imageMatrix.postTranslate(offsetX, heightOffset - offsetY);
        } else {
            imageMatrix.postTranslate(offsetX, heightOffset);
        }
        imageView.setImageMatrix(imageMatrix);

        values = new float[9];
        imageView.getImageMatrix().getValues(values);
        mtrans_x = values[Matrix.MTRANS_X];
        mtrans_y = values[Matrix.MTRANS_Y];
        mscale_x = values[Matrix.MSCALE_X];
        mscale_y = values[Matrix.MSCALE_Y];

        Logger.debug("dcc", "heightOffset=" + heightOffset + ", mtrans_x="
                + mtrans_x + ", mtrans_y=" + mtrans_y + ", mscale_x="
                + mscale_x + ", mscale_y=" + mscale_y);

        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());

            imageMatrix.mapRect(rect);

            imageTop = rect.top;
            imageBottom = rect.bottom;
            // Half the amount by which the placed image is taller than the clip square; zero or
            // negative when it is not taller.
            verticalPadding = (imageBottom - imageTop - clipSize) / 2;
            Logger.debug("dcc", "left=" + rect.left + ", top=" + rect.top
                    + ", right=" + rect.right + ", bottom=" + rect.bottom);
        }

    }

    private float readScale() {
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Translates the mapped image so its center matches the view's center: a 900 px wide rect at
     * left 50 in a 1080 px view moves by 90 - 50 = 40.
     */
    private void centerImage() {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());

                imageMatrix.mapRect(rect);

                float deltaX = (imageView.getWidth() - rect.width()) / 2.0f;
                float deltaY = (imageView.getHeight() - rect.height()) / 2.0f;

                deltaX -= rect.left;
                deltaY -= rect.top;

                imageMatrix.postTranslate(deltaX, deltaY);

                imageView.setImageMatrix(imageMatrix);
            }
        }
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) findViewById(R.id.src_pic);
        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;

        // The clip square's side is the shorter display dimension.
        clipSize = Math.min(displayWidth, displayHeight);

        saveButton = (Button) findViewById(R.id.modify_avatar_save);
        saveButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.modify_avatar_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        sourceBitmap = this.decodeScaledBitmap(OutputPathStore.getInstance()
                .getOutputPath());
        // Without a decodable picture the screen closes immediately with RESULT_CANCELED.
        if (sourceBitmap == null) {
            onCancel();
            return;
        }

        imageView.setImageBitmap(sourceBitmap);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so initImageMatrix runs
                        // once even though layout passes repeat.
                        imageView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        initImageMatrix();
                    }
                });
    }

    /**
     * Upper bound in pixels on either decoded dimension before subsampling kicks in.
     */
    private final int maxDecodeSize = 1024;

    /**
     * This method also sets initScale, scaledWidth, scaledHeight, offsetX and offsetY, which
     * initImageMatrix reads later. On any exception the stack trace is printed and null is
     * returned.
     */
    public Bitmap decodeScaledBitmap(String imagePath) {
        Bitmap photoBitmap = null;
        try {
            Options options = new Options();
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds only outWidth and outHeight are filled; no pixel data is
            // loaded here.
            photoBitmap = BitmapFactory.decodeFile(imagePath, options);
            Logger.debug("dcc", "*photoBitmap=" + photoBitmap);

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int topPadding = Math.abs((screenHeight - screenWidth) / 2);
            int clipSize = Math.min(screenWidth, screenHeight);

            int inSampleSize = 1;
            if (options.outWidth > maxDecodeSize
                    || options.outHeight > maxDecodeSize) {
                // Uses the larger integer ratio: a 4000x3000 file gives max(3, 2) = 3.
                inSampleSize = Math.max(options.outWidth / maxDecodeSize,
                        options.outHeight / maxDecodeSize);
            }

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = inSampleSize;
            Matrix matrix = ImageUtils.getExifRotationMatrix(imagePath);

            photoBitmap = BitmapFactory.decodeFile(imagePath, options);

            // Redraws the decoded bitmap through the EXIF matrix so the width and height below are
            // those of the upright picture.
            photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
                    photoBitmap.getWidth(), photoBitmap.getHeight(), matrix,
                    false);

            int width = photoBitmap.getWidth();
            int height = photoBitmap.getHeight();
            // Scales so the shorter side exactly fills the square: on a 1080x1920 screen a
            // 1333x1000 bitmap gives 1.08, so it becomes 1439x1080, offsetX = (1080 - 1439) / 2 =
            // -179 and offsetY = 0.
            initScale = (float) clipSize / Math.min(width, height);

            width = (int) (width * initScale);
            height = (int) (height * initScale);
            scaledWidth = width;
            scaledHeight = height;

            offsetX = (clipSize - width) / 2;
            offsetY = (height - clipSize) / 2;

        } catch (Exception e) {
            e.printStackTrace();
            photoBitmap = null;
        }
        return photoBitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.modify_avatar_save:
            onSave();
            break;
        case R.id.modify_avatar_cancel:
            onCancel();
        default:
            break;
        }
    }

    private void onCancel() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    public void onSave() {
        String imagePath = saveClippedImage();
        if (imagePath == null) {
            onCancel();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("file_path", imagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns null when nothing was written. onSave sends RESULT_CANCELED in that case.
     */
    public String saveClippedImage() {
        Logger.info("dcc", "onSave() ");

        String imagePath = null;

        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        int bitmapWidth = drawable.getBitmap().getWidth();
        int bitmapHeight = drawable.getBitmap().getHeight();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int clipSize = Math.min(screenWidth, screenHeight);

        float[] matrixValues = new float[9];
        this.imageMatrix.getValues(matrixValues);
        float mtrans_x = matrixValues[Matrix.MTRANS_X];
        float mtrans_y = matrixValues[Matrix.MTRANS_Y];
        float mscale_x = matrixValues[Matrix.MSCALE_X];
        float mscale_y = matrixValues[Matrix.MSCALE_Y];

        int scaledBitmapWidth = (int) (drawable.getBitmap().getWidth() * mscale_x);
        int scaledBitmapHeight = (int) (drawable.getBitmap().getHeight() * mscale_y);
        int avatarDimen = getResources().getDimensionPixelSize(
                R.dimen.clip_avatar_dimen);

        ByteArrayOutputStream baos = null;
        Bitmap bitmap = null;
        try {
            int clipWidth = clipView.getWidth();
            int clipHeight = clipView.getHeight();
            // Same vertical frame offset as in initImageMatrix; the frame top sits this far down
            // the clip view.
            int heightOffset = (clipHeight - clipWidth) / 2;

            // The frame size and the image offsets are divided by the matrix scale to get
            // source-bitmap pixels: scale 1.5 and translate -300 give a 720 px square starting at
            // x = 200.
            int clipDimen = (int) ((1.0f * clipWidth) / mscale_x);
            int clipPosX = (int) Math.abs(mtrans_x / mscale_x);
            int clipPosY = (int) Math
                    .abs((mtrans_y - heightOffset) / mscale_y);

            Logger.debug("dcc", "clipDimen=" + clipDimen + ", clipPosX="
                    + clipPosX + ", clipPosY=" + clipPosY);
            // left and top are the image's origin relative to the frame's top-left corner; right
            // and bottom add the on-screen image size.
            int left = (int) mtrans_x;
            int top = (int) (mtrans_y - heightOffset);
            int right = left + scaledBitmapWidth;
            int bottom = top + scaledBitmapHeight;

            Logger.debug("dcc", "left=" + left + ", top=" + top + ", right="
                    + right + ", bottom=" + bottom);
            // The image does not cover the whole clip area: fall back to a centered thumbnail
            if ((left > 0 || top > 0) || (right < clipWidth || bottom < clipWidth)) {
                // Center-crops the whole source bitmap to a clipSize square instead of cutting by
                // position; the recycle option lets the source bitmap be freed.
                bitmap = ThumbnailUtils.extractThumbnail(
                        drawable.getBitmap(), clipSize, clipSize,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } else {
                // The cut-out is drawn through imageMatrix, so the source region is scaled by the
                // user's zoom.
                bitmap = Bitmap.createBitmap(drawable.getBitmap(), clipPosX,
                        clipPosY, clipDimen, clipDimen, imageMatrix, false);
            }

            if (bitmap != null) {
                imagePath = ImageUtils.getCachedImagePath(OutputPathStore.getInstance().getOutputPath(), false);
                ImageUtils.saveBitmap(bitmap, imagePath, 90);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imagePath = null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadData, which uses imageView and the buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_clip);
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
