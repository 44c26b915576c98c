/*
 * Shows a picture for confirmation and saves it unchanged. loadData decodes the image at the path
 * held by OutputPathStore, downsampled and upright-rotated, into sourceBitmap and the photo view.
 * Save writes sourceBitmap to a cached image path and returns it in the "file_path" extra with
 * RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.zentezo.safeschool.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.ImageUtils;
import com.zentezo.safeschool.utils.OutputPathStore;
import com.zentezo.safeschool.widget.TopBarView;

public class PhotoSaveActivity extends BaseActivity implements OnClickListener {

    private TopBarView topBar;

    private Button saveButton = null;
    private Button cancelButton = null;

    private ImageView photoView = null;

    private Bitmap sourceBitmap;

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Writes nothing and returns null when decoding failed and sourceBitmap is null.
     */
    private String saveCurrentImage() {
        String imagePath = null;
        if (sourceBitmap == null) {
            return null;
        }
        imagePath = ImageUtils.getCachedImagePath(OutputPathStore.getInstance().getOutputPath(), false);
        ImageUtils.saveBitmap(sourceBitmap, imagePath, 90);
        return imagePath;
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.getTitle().setText(getString(R.string.photo_save));
        photoView = (ImageView) findViewById(R.id.photo_iv);
        saveButton = (Button) findViewById(R.id.save_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
    }

    @Override
    protected void loadData() {
        sourceBitmap = this.decodeScaledBitmap(OutputPathStore.getInstance()
                .getOutputPath());
        photoView.setImageBitmap(sourceBitmap);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    public Bitmap decodeScaledBitmap(String imagePath) {
        Bitmap photoBitmap = null;
        try {
            Options options = new Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imagePath, options);

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // The decode cap is the shorter screen side, but no more than 720 px.
            int maxDecodeSize = Math.min(screenWidth, screenHeight);
            int inSampleSize = 1;
            maxDecodeSize = Math.min(maxDecodeSize, 720);
            if (options.outWidth > maxDecodeSize
                    || options.outHeight > maxDecodeSize) {
                // Larger integer ratio to the cap: a 3000x2000 file with a 720 cap gives max(4, 2)
                // = 4.
                inSampleSize = Math.max(options.outWidth / maxDecodeSize,
                        options.outHeight / maxDecodeSize);
            }

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = inSampleSize;
            Matrix matrix = ImageUtils.getExifRotationMatrix(imagePath);

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            // Rotates by the EXIF matrix; photoBitmap stays null if decoding or this call throws,
            // so the method then returns null.
            photoBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // The intermediate bitmap is freed only if createBitmap produced a different object,
            // so the returned bitmap is never recycled here.
            if (bitmap != null && !bitmap.isRecycled() && !bitmap.equals(photoBitmap)) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoBitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_btn:
            cancel();
            break;
        case R.id.save_btn:
            String imagePath = saveCurrentImage();
            Intent intent = new Intent();
            intent.putExtra("file_path", imagePath);
            setResult(RESULT_OK, intent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_save);
        initViews();
        loadData();
    }

}
