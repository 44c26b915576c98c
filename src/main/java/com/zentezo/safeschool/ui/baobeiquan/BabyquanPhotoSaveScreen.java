/*
 * Previews the photo just taken and, on save, turns it into the data of the last entry in
 * UploadImageManager's list before closing. onResume finds the photo path, decodes it for display
 * and binds the save button to that bitmap. uploadBitmap then builds a 240×240 thumbnail from the
 * shown bitmap, re-decodes the file sampled to 800×480 for JPEG bytes, and stores both with a
 * timestamped save path. Cancel instead starts the recipes editor or the topic publisher and
 * finishes.
 */
package com.zentezo.safeschool.ui.baobeiquan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.UploadImageInfo;
import com.zentezo.safeschool.model.UploadImageManager;
import com.zentezo.safeschool.ui.feed.EditWeeklyRecipesActivity;
import com.zentezo.safeschool.utils.BitmapUtils;
import com.zentezo.safeschool.utils.ImageUtils;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

/**
 * 相机拍完照保存图片页面
 */
@SuppressLint("NewApi")
public class BabyquanPhotoSaveScreen extends BaseActivity {
    private Button saveButton = null;
    private Button cancelButton = null;
    private ImageView photoView = null;
    /**
     * Set in every onResume and read again by uploadBitmap to re-decode the full file.
     */
    private String photoPath = null;
    private boolean fromRecipes = false;
    private GlobalContext app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forum_photo_save);
        
        app = GlobalContext.getInstance();
        
        Intent intnet = getIntent();
        
         // Decides which screen the cancel button starts: the weekly recipes editor or the topic
         // publisher.
         fromRecipes = intnet.getBooleanExtra("recipes", false);
        
        this.initViews();
        this.loadData();
    }

    /**
     * Precondition: the manager's list already ends with the entry for this photo. With an empty
     * list get(size - 1) throws, and the catch only prints it. The screen finishes in every case,
     * including a null bitmap, which stores nothing.
     */
    public void uploadBitmap(Bitmap bitmap) {

        ByteArrayOutputStream tempBaos = null;
        try {
            UploadImageManager uploadManager = UploadImageManager.getInstance();
            if (bitmap != null) {
                Bitmap bm = null;
                byte bytes[] = null;
                // Name is pic_ plus the current time to the millisecond, then .png, so saves in
                // different milliseconds get different paths.
                String savePath = StoragePaths.getSavePath("pic_"
                        + DateUtils
                                .formatWithPattern(new Date(), "yyyyMMddHHmmssSSS")
                        + "."+"png");

                int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.forum_image_thumb_dimen);
                // Thumbnail comes from the bitmap shown on screen, cropped to 240×240.
                bm = ThumbnailUtils.extractThumbnail(bitmap, 240, 240);

                // The caller's bitmap reference is replaced here, so the recycle below frees only
                // this sampled copy. The displayed bitmap stays intact for the thumbnail and the
                // view.
                bitmap = ImageUtils.decodeSampledBitmap(photoPath, 800,
                        480);
                bytes = BitmapUtils.compressToJpegBytes(bitmap);
                bitmap.recycle();

                List<UploadImageInfo> uploadImages = uploadManager.getImageList();
                // Fills the last entry, the one for this capture, with the bytes, thumbnail and
                // path, and marks it as picked.
                UploadImageInfo info = uploadImages.get(uploadImages.size() - 1);
                info.setData(bytes);
                info.setSuffix("png");
                info.setThumbnailBitmap(bm);
                info.setPickedImage(true);
                info.setUriString(savePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tempBaos != null) {
                try {
                    tempBaos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the finally block whether or not the upload data was built.
        finish();
    }

    @Override
    protected void initViews() {
        photoView = (ImageView) this.findViewById(R.id.photo_iv);
        saveButton = (Button) this.findViewById(R.id.save_btn);
        cancelButton = (Button) this.findViewById(R.id.cancel_btn);
    }

    @Override
    protected void loadData() {
        cancelButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {

            	Intent intent = new Intent();
            	if (fromRecipes) {
            		
            		intent.setClass(BabyquanPhotoSaveScreen.this, EditWeeklyRecipesActivity.class);
            	}else {
                	intent.setClass(BabyquanPhotoSaveScreen.this, BabyquanPublishTopicActivity.class);
            	}
            	// Starts the chosen screen and closes this one, so the preview is not left on the
            	// back stack.
            	BabyquanPhotoSaveScreen.this.startActivity(intent);
            	BabyquanPhotoSaveScreen.this.finish();
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The path is re-read on every resume. It falls back to "path" in the "data" preferences,
        // which outlives the in-memory currentImagePath.
        photoPath = null;

        Bitmap bitmap = null;
        // An in-memory path set elsewhere wins. Only when it is null is the saved preference used,
        // and that value may itself be null.
        if(  app.currentImagePath == null){
        	photoPath = this.getSharedPreferences("data", MODE_PRIVATE).getString("path", null);
        	Logger.debug("dcc","ForumPhotoSaveScreen onResume photoPath ="+ photoPath);
        	
        	bitmap =BitmapUtils.decodeCameraPicture(photoPath, this);
        }else{
        	Logger.debug("dcc","ForumPhotoSaveScreen onResume engine.mPath ="+ app.currentImagePath);
        	photoPath = app.currentImagePath;
        	bitmap =BitmapUtils.decodeCameraPicture(photoPath, this);
        }
        
        Logger.debug("dcc","bitmap="+ bitmap);
        final Bitmap currentBitmap = bitmap;
        Logger.debug("dcc","saveBitmap="+ currentBitmap);
        
        photoView.setImageBitmap(currentBitmap);
        // Rebinding on each resume keeps the save handler pointed at the bitmap decoded just now,
        // not one from an earlier resume.
        saveButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {

            	uploadBitmap(currentBitmap);
            }
        });
        
    }

}
