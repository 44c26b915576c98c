/*
 * Backs a swipeable photo viewer with one zoomable PhotoView per page. Each item is a JSON string
 * with url, width and height. Each page shows a placeholder drawable while Glide loads the url at
 * no less than the thumbnail dimensions. A tap on a photo calls the PageTapListener if one is set
 * at that moment.
 */
package com.zentezo.safeschool.photo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentezo.safeschool.R;
import com.obnolio.safeschool.widget.photoview.PhotoView;
import com.obnolio.safeschool.widget.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONObject;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<String> items;
    private int thumbWidth = 200;
    private int thumbHeight = 150;
    private int imageWidth = 200;
    private int imageHeight = 150;
    private Context context;
    public PageTapListener listener;
    private String url;

    public PhotoPagerAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
        // These resource dimensions act as the minimum load size, while imageWidth and imageHeight
        // are overwritten for each page.
        thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_width_dimen);
        thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_height_dimen);


    }

    public void setListener(PageTapListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after setItems calls
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setImageResource(R.drawable.test_top_bg);
        url = null;
        try {

            JSONObject obj = new JSONObject(items.get(position));
            // optString and optInt do not throw on missing keys; an absent width gives 0, which
            // the clamp below raises to thumbWidth.
            url = obj.optString("url");

            imageWidth = obj.optInt("width");
            imageHeight = obj.optInt("height");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The larger value is kept, so width 120 with thumbWidth 200 loads at 200, while 1080
        // stays 1080.
        imageWidth = (imageWidth > thumbWidth) ? imageWidth : thumbWidth;

        imageHeight = (imageHeight > thumbHeight) ? imageHeight : thumbHeight;

        Glide
                .with(context)
                .load(url)
                .override(imageWidth, imageHeight)
                .placeholder(R.drawable.image_default)
                .into(photoView);

        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(photoView);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v2) {

                if (listener != null) {
                    listener.onTap();
                }
            }

        });

        return photoView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }

    public interface PageTapListener {
         void onTap();
    }
}
