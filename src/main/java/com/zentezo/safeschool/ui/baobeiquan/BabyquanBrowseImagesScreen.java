/*
 * Shows a swipeable, zoomable gallery of a topic's images taken from TopicImageManager, with one
 * indicator dot per image when there are two or more. Each page loads its picture through
 * AsyncImageLoader. Once a picture is showing, a long press records the current page's URL in
 * imageUrl and slides up a popup. The popup's save button copies the cached file into the save
 * directory and asks the media scanner to index it. Back closes the popup first, then the screen,
 * and every resume jumps the pager to the manager's stored index.
 */
package com.zentezo.safeschool.ui.baobeiquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.TopicImageInfo;
import com.zentezo.safeschool.model.TopicListManager;
import com.zentezo.safeschool.utils.BitmapUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.StoragePaths;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;
import com.zentezo.safeschool.utils.image.AsyncImageLoader.ImageCallback;
import com.zentezo.safeschool.widget.MyViewPage;
import com.obnolio.safeschool.widget.photoview.PhotoView;

import java.io.File;
import java.util.List;


public class BabyquanBrowseImagesScreen extends BaseActivity{
    
    /** 图片滚动viewpage */
    private MyViewPage imagePager = null;
    /** 图片格式的viewpage的索引圆点的线性布局对象 */
    private LinearLayout dotGroup = null;
    
    /**
     * Popup holding the save and cancel buttons. It is hidden on cancel, after any save attempt
     * and by the back key, and shown by a long press on a loaded image.
     */
    private LinearLayout popLayout;
    
    /** 放置索引小圆点的图片控件数组 */
    private ImageView[] dotViews = null;
    
    
    /**
     * Read once in onCreate and shared with the pager adapter and the long-press handler, so its
     * size fixes both the page count and the dot array length.
     */
    List<TopicImageInfo> images = null;
    
    
    private TopicListManager topicManager;
    
    /**
     * URL the save button works from. Both instantiateItem and the long-press handler write it, so
     * it holds the last instantiated page until a long press sets it to the page on screen. The
     * popup is only shown after that write.
     */
    private String imageUrl;
    
    private Button saveButton;
    private Button cancelButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forum_browse_images);
        
        topicManager = TopicListManager.getInstance(this);
        
        imagePager = (MyViewPage) findViewById(R.id.image_pager);
        dotGroup = (LinearLayout) findViewById(R.id.dotGroup);
        
        images = TopicImageManager.getInstance().getTopicImages();
        
        // Sized for every image but filled only when there are two or more; onPageSelected checks
        // the same length before touching it.
        dotViews = new ImageView[images.size()];
        
        popLayout = (LinearLayout) findViewById(R.id.pop_layout);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        saveButton = (Button) findViewById(R.id.save_btn);
        
        // A single image gets no dots. The first dot starts focused to match the pager's initial
        // page 0, and onPageSelected refocuses when onResume or a swipe moves the pager.
        if (images.size() > 1) {
            for (int i = 0; i < images.size(); i++) {
                final View v = LayoutInflater.from(this).inflate(R.layout.forum_dot, null);
                final ImageView dotImageView = (ImageView) v.findViewById(R.id.dot_iv); 
                dotGroup.addView(v);
                dotViews[i] = dotImageView;
            }
            dotViews[0].setBackgroundResource(R.drawable.page_indicator_focused); 
        }
        
        imagePager.setAdapter(pagerAdapter);
        imagePager.setOnPageChangeListener(new BabyquanBrowseImagesPageListener());
        
        Logger.debug("dcc", "BrowserImageManager.getInstance().getImageIndex()="+TopicImageManager.getInstance().getIndex());
        
      cancelButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The slide-out animation is attached before GONE so the popup animates away
            	// instead of vanishing.
            	popLayout.setAnimation(AnimationUtils.loadAnimation(BabyquanBrowseImagesScreen.this, R.anim.push_down_out));
                popLayout.setVisibility(View.GONE);
                
            }
        });
      
      saveButton.setOnClickListener(new OnClickListener() {
		
    	  @Override
    	  public void onClick(View v) {
    		 
    		  
    		  // Without mounted external storage nothing is written and the popup stays open.
    		  if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                  showCustomToast(R.string.tip_fail_savedphoto);
              } else {
                  try {
                      // Decodes the file AsyncImageLoader cached for imageUrl (its key plus "_"
                      // under the image cache directory), not the network copy.
                      Bitmap bitmap = BitmapUtils.decodeCameraPicture(
                              com.zentezo.safeschool.config.StoragePaths.imageCacheDir
                                      + StoragePaths.toCacheKey(imageUrl) + "_", BabyquanBrowseImagesScreen.this); 
                      // The file handed to the media scanner is named after only the text past the
                      // last separator, so a URL ending in /pics/c.jpg gives c.jpg inside
                      // getSaveDir().
                      String imageName = imageUrl.substring(0,
                              imageUrl.length());
                      
                      boolean isSaveSuccess = BitmapUtils.saveBitmap(BabyquanBrowseImagesScreen.this,bitmap, imageName, 100);
                      if (isSaveSuccess) {
                    	  showToast("图片保存成功");
                          String savePath = StoragePaths.getSaveDir();
                          File imagefile = new File(savePath, imageName.substring(imageName.lastIndexOf(File.separator) + 1));
                          // Tells the media scanner about the new file so galleries list it
                          // without a full rescan.
                          sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imagefile)));
                      }
                      popLayout.setAnimation(AnimationUtils.loadAnimation(BabyquanBrowseImagesScreen.this, R.anim.push_down_out));
                      popLayout.setVisibility(View.GONE);
                  } catch (Exception e) {
                	  showCustomToastText("图片保存失败");
                      popLayout.setAnimation(AnimationUtils.loadAnimation(BabyquanBrowseImagesScreen.this, R.anim.push_down_out));
                      popLayout.setVisibility(View.GONE);
                  }
              }
    	  }
	});
        
    }
    
    /**
     * 滑动效果listener
     */
    class BabyquanBrowseImagesPageListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
        	// Dots exist only for two or more images. Every dot is unfocused, then the one at the
        	// selected index is focused.
        	if (dotViews.length > 1) {
        		for (int i = 0; i < dotViews.length; i++) {
        			dotViews[i].setBackgroundResource(R.drawable.page_indicator);
        		}
        		dotViews[index].setBackgroundResource(R.drawable.page_indicator_focused);
        	}
        }
        
    } 

    PagerAdapter pagerAdapter = new PagerAdapter() {
        
       
        @Override
        public int getCount() {
            // Same list onCreate sized the dots from, so page and dot counts agree.
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            // Positions past the manager's list return null and add nothing to the container.
            if (position < TopicImageManager.getInstance().getTopicImages().size()) {
                v = LayoutInflater.from(BabyquanBrowseImagesScreen.this).inflate(R.layout.forum_image_paper, null);
                final PhotoView  iv = (PhotoView) v.findViewById(R.id.image_iv);
                
                ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressBar);
                progress.setVisibility(View.VISIBLE);
                // The spinner is made visible and attached as the image view's tag, so code
                // holding only the ImageView can reach it.
                iv.setTag(progress);
                iv.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// the pager also instantiates neighbouring pages, so take the url of the page shown
						imageUrl = images.get(imagePager.getCurrentItem()).getImageUrl();
						popLayout.setVisibility(View.VISIBLE);
						popLayout.setAnimation(AnimationUtils.loadAnimation(BabyquanBrowseImagesScreen.this, R.anim.push_down_in));
						return true;
					}
				});
                imageUrl = TopicImageManager.getInstance().getTopicImages().get(position).getImageUrl();
                
                loadImage(iv,imageUrl,iv);
                ((ViewPager) container).addView(v);
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own root view, exactly what instantiateItem returns.
            return arg0 == arg1;
        }
        
    };
    
    
    /**
     * Asks AsyncImageLoader for the drawable. A non-null return is a cached hit and is shown at
     * once; null means the image arrives later through onImageLoaded. Long press is enabled only
     * once a drawable is set, so the save popup never opens over an empty page. In the adapter's
     * call, photo and v are the same PhotoView.
     */
    private void loadImage(final ImageView photo,String imageUrl,ImageView v){
    	Drawable cachedImage = AsyncImageLoader.getInstance().loadDrawable(imageUrl,v , new ImageCallback() {
    		
    		@Override
    		public void onImageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
    			
    			imageView.setImageDrawable(imageDrawable);
    			photo.setLongClickable(true);
    		}
    	}) ;
    	if(cachedImage != null) {
    	   	v.setImageDrawable(cachedImage);
    	   	photo.setLongClickable(true);
    	}else {
    		photo.setLongClickable(false);
    	}
    	
    }
    
    /**
     * 返回键：操作栏显示时先隐藏，否则关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides a visible popup without leaving, and with the popup gone it closes the
        // screen. Both cases return false; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(popLayout != null && popLayout.getVisibility() != View.GONE ){
                popLayout.setVisibility(View.GONE);
            }else{
                this.finish();   
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs after the adapter is set in onCreate. On every return to the screen it jumps back
        // to the manager's stored index.
        imagePager.setCurrentItem(TopicImageManager.getInstance().getIndex());
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {

    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}



}
