/*
 * Lets the user page through the images picked for a new topic, decoding each page from the bytes
 * stored in UploadImageManager, and delete the one on screen. Page count, dot count and the
 * title's "n / total" all come from getPickedImageCount, and onResume opens at the manager's
 * index. Deleting removes the entry and its dot, rebuilds every page and moves to the last
 * remaining image. It also flags the change in default preferences and closes the screen once
 * nothing is left.
 */
package com.zentezo.safeschool.ui.baobeiquan;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.UploadImageInfo;
import com.zentezo.safeschool.model.UploadImageManager;
import com.zentezo.safeschool.widget.MyViewPage;
import com.zentezo.safeschool.widget.TopBarView;
import com.obnolio.safeschool.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class BabyquanPublishBrowseImagesScreen extends BaseActivity{
    
    /** 图片滚动viewpage */
    private MyViewPage imagePager = null;
    /** 图片格式的viewpage的索引圆点的线性布局对象 */
    private LinearLayout dotGroup = null;
    
    /**
     * The dot list is what the page listener and the delete handler use; it stays empty for fewer
     * than two images.
     */
    private List<ImageView> dotViewList; 
    
    /** 放置索引小圆点的图片控件数组 */
    private ImageView[] dotViews = null;
    
    /**
     * Index of the page on screen, which is the one the delete button removes. It is updated by
     * onPageSelected and reset after each delete.
     */
    private int currentIndex  = 0;

    /**
     * List obtained from the manager's getImageList; the delete handler removes entries from it by
     * currentIndex.
     */
    private List<UploadImageInfo> uploadImages;
    private UploadImageManager uploadManager;
    private TopBarView topBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forum_publish_browse_images);
        
        // Must be set before initViews, which reads the index and count for the title.
        uploadManager = UploadImageManager.getInstance();
        globalContext = GlobalContext.getInstance();
        
        // loadData only installs click handlers here. They read uploadImages and dotViewList,
        // which are filled just below, before any click can run.
        initViews();
        loadData();
        
        uploadImages = UploadImageManager.getInstance().getImageList();
        int size = uploadManager.getPickedImageCount();
        
        dotViews = new ImageView[size];
        dotViewList = new ArrayList<ImageView>();
        
        // A single image gets no dots, and the first dot starts focused to match page 0.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                final View v = LayoutInflater.from(this).inflate(R.layout.forum_dot, null);
                final ImageView dotImageView = (ImageView) v.findViewById(R.id.dot_iv); 
                dotGroup.addView(v);
                dotViewList.add(dotImageView);
            }
            dotViewList.get(0).setBackgroundResource(R.drawable.page_indicator_focused);
        }
        
        imagePager.setAdapter(pagerAdapter);
        imagePager.setOnPageChangeListener(new BabyquanPublishPageListener());
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        imagePager.setCurrentItem(UploadImageManager.getInstance().getIndex());
    }
    
    /**
     * 滑动效果listener
     */
    class BabyquanPublishPageListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            currentIndex = index;
            
            // Title is 1-based: selecting index 2 of 5 shows "3 / 5".
            topBar.getTitle().setText(currentIndex + 1 +" / "+uploadManager.getPickedImageCount());
            
            if(dotViewList.size() >1){
                for (int i = 0; i < dotViewList.size(); i++) {
                    dotViewList.get(i).setBackgroundResource(R.drawable.page_indicator);
                }
                dotViewList.get(index).setBackgroundResource(R.drawable.page_indicator_focused);
           }
        }

    } 

    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return uploadManager.getPickedImageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            // The guard uses getImageData().length while getCount uses the picked count. Positions
            // outside the data return null and add no view.
            if (position < UploadImageManager.getInstance().getImageData().length) {
                v = LayoutInflater.from(BabyquanPublishBrowseImagesScreen.this).inflate(R.layout.forum_image_paper, null);
                PhotoView iv = (PhotoView) v.findViewById(R.id.image_iv);
                
                ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressBar);
                // The bytes are already in memory, so the spinner is hidden.
                progress.setVisibility(View.GONE);
                
                byte data[] =  UploadImageManager.getInstance().getImageList().get(position).getData();
                // Decodes the entry's stored bytes, such as the JPEG bytes uploadBitmap puts
                // there, each time the page is built.
                iv.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                ((ViewPager) container).addView(v);
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page count as gone after notifyDataSetChanged.
            // The pager then rebuilds all pages, so a deleted image cannot stay on screen.
            return PagerAdapter.POSITION_NONE;
        }
        
    }; 

    /**
     * 销毁图片展示窗口
     */
    private void closeScreen() {
       this.finish();
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView)findViewById(R.id.top_bar);
        
        // Uses the manager's index before any page event: index 0 with 3 images shows "1/3",
        // without the spaces the listener's format adds.
        topBar.getTitle().setText((uploadManager.getIndex()+1)+ "/"+ uploadManager.getPickedImageCount());
        topBar.getRlRightText().setVisibility(View.VISIBLE);
        topBar.getRightText().setVisibility(View.VISIBLE);
        topBar.getRightText().setText("");
        topBar.getRightText().setBackgroundResource(R.drawable.title_btn_del);

        imagePager = (MyViewPage) findViewById(R.id.image_pager);
        dotGroup = (LinearLayout) findViewById(R.id.dotGroup);

    }

    @Override
    protected void loadData() {
        topBar.getLeftBtn().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
        
        topBar.getRightText().setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Records under isChange in default preferences that the picked set was edited.
                PreferenceManager.getDefaultSharedPreferences(globalContext).edit().putBoolean("isChange", true).commit();
                
                //从列表中删除图片
                     if(uploadManager.getPickedImageCount()>0){
                         // With a single picked image no dots were made, so there is nothing to
                         // remove.
                         if(dotViewList.size() >=1){
                             dotViewList.remove(currentIndex);
                             dotGroup.removeViewAt(currentIndex);
                         }
                         
                         UploadImageInfo imageInfo = uploadImages.get(currentIndex);
                         uploadImages.remove(currentIndex);
                         pagerAdapter.notifyDataSetChanged();
                         
                         // Moves to the last page rather than a neighbour: deleting index 0 of 3
                         // leaves 2 pages and currentIndex 1. After the last image goes, the count
                         // is 0, currentIndex is -1 and the pager is left alone.
                         currentIndex = pagerAdapter.getCount()-1;
                         if(currentIndex >= 0){
                             imagePager.setCurrentItem(currentIndex);
                         }
                         
                         if(dotViewList.size()> 1){
                             for (int i = 0; i < dotViewList.size(); i++) {
                                 dotViewList.get(i).setBackgroundResource(R.drawable.page_indicator);
                             }
                             dotViewList.get(currentIndex).setBackgroundResource(R.drawable.page_indicator_focused);
                         }else if(dotViewList.size() == 1){
                             dotViewList.get(0).setVisibility(View.GONE);
                         }
                         
                         topBar.getTitle().setText(currentIndex +1 + " / " + uploadManager.getPickedImageCount());
                         
                         // Deleting the final picked image closes the screen, after the title has
                         // briefly been set for the empty list.
                         if(uploadManager.getPickedImageCount() == 0){
                             closeScreen();
                         }
                         
                     }
                    
                
            }
        });
    }
}
