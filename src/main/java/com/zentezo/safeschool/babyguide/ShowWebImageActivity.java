/*
 * Full-screen viewer for the image URL passed in the "image" extra. onCreate binds the views,
 * shows the loading indicator and loads the image through AsyncImageLoader. It then wires a
 * long-press popup whose save button decodes the cached file for that URL, writes it out, and asks
 * the media scanner to index it. Back closes the popup first and finishes the activity on the next
 * press.
 */
package com.zentezo.safeschool.babyguide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.BitmapUtils;
import com.zentezo.safeschool.utils.StoragePaths;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;
import com.obnolio.safeschool.widget.photoview.PhotoView;

import java.io.File;

public class ShowWebImageActivity extends BaseActivity {
    private String imageUrl = null;
    private PhotoView imageView = null;

    private LinearLayout popLayout;// 弹出框
    private Button cancelButton;// 退出按钮
    private View saveButton;// 保存按钮
    
    /**
     * A cached drawable is set at once; otherwise the callback sets the image later. hideLoading
     * runs as soon as loadDrawable returns, not when the callback delivers the image.
     */
    private void loadImage(final String imagePath, ImageView obtainMessage) {
        Drawable cacheDrawable = AsyncImageLoader.getInstance().loadDrawable(imagePath,
                obtainMessage, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void onImageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                });

        if (cacheDrawable != null) {
            obtainMessage.setImageDrawable(cacheDrawable);
        }
        hideLoading();
    }

    @Override
    protected void initViews() {
        imageView = (PhotoView) findViewById(R.id.show_webimage_imageview);
        popLayout = (LinearLayout) findViewById(R.id.pop_layout);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        saveButton = (Button) findViewById(R.id.save_btn);
    }

    /**
     * Must run after initViews, because it dereferences all four view fields.
     */
    @Override
    protected void loadData() {
    	imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
				@Override
				public boolean onLongClick(View v) {
					popLayout.setVisibility(View.VISIBLE);
					popLayout.setAnimation(AnimationUtils.loadAnimation(ShowWebImageActivity.this, R.anim.push_down_in));	
					return true;
				}
			});
    	
    	 //取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	popLayout.setAnimation(AnimationUtils.loadAnimation(ShowWebImageActivity.this, R.anim.push_down_out));
            	popLayout.setVisibility(View.GONE);
            }
        });
        //保存按钮
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	//判断外置SD卡存储是否挂载
            	boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            	if(!isMounted){
            		showCustomToast(R.string.tip_fail_savedphoto);
            	}else {
            		try {
                		// Reads from the image cache directory a file named with the URL's cache
                		// key plus a trailing "_". The directory comes from config.StoragePaths
                		// and the key from utils.StoragePaths.
                		Bitmap bitMap = BitmapUtils.decodeCameraPicture(com.zentezo.safeschool.config.StoragePaths.imageCacheDir + StoragePaths.toCacheKey(imageUrl) +"_",ShowWebImageActivity.this);
        			     
                		// substring(0, length) is the whole URL, so saveBitmap receives the full
                		// URL along with quality 100.
                		if (BitmapUtils.saveBitmap(ShowWebImageActivity.this,bitMap,
                				imageUrl.substring(0, imageUrl.length()), 100)) {
                			showToast("图片保存成功");
                			//发广播通知系统图库刷新重新加载图片  
                	        String path = StoragePaths.getSaveDir();  
                			// The scanned file name is the part of the URL after the last
                			// separator. For example, ".../img/a.jpg" becomes "a.jpg" inside
                			// getSaveDir().
                			File file = new File(path, imageUrl.substring(0, imageUrl.length()).substring(imageUrl.substring(0, imageUrl.length()).lastIndexOf(File.separator)+1));  
                			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));  
                		}
                		// The popup is hidden whether saveBitmap returned true or false. A false
                		// result shows no toast.
                		popLayout.setAnimation(AnimationUtils.loadAnimation(ShowWebImageActivity.this, R.anim.push_down_out));
                    	popLayout.setVisibility(View.GONE);
                	} catch (Exception e) {
                		showCustomToastText("图片保存失败");
                		popLayout.setAnimation(AnimationUtils.loadAnimation(ShowWebImageActivity.this, R.anim.push_down_out));
                		popLayout.setVisibility(View.GONE);
                	}
            	}
            	
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_webimage);

        // Null when the extra is missing, and loadImage then receives that null.
        imageUrl = getIntent().getStringExtra("image");

        initViews();

        try {
            // If loading throws, the indicator is hidden here so it does not stay on screen.
            showLoading("");
            loadImage(imageUrl, imageView);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
        loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back hides a visible popup and otherwise finishes the activity. Both branches return
        	// false, which reports the key as unhandled.
        	if(popLayout != null && popLayout.getVisibility() != View.GONE){
        		popLayout.setVisibility(View.GONE);
        	} else {
        		finish();
        	}
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
