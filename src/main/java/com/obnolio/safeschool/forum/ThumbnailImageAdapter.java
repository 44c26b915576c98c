/*
 * Builds one square thumbnail cell per TopicImageInfo for a list or grid. Each cell is an
 * ImageView sized from a dimension resource and center-cropped, and the shared AsyncImageLoader
 * fills it from the thumbnail URL, showing a default drawable until the image arrives.
 */
package com.obnolio.safeschool.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.TopicImageInfo;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;

import java.util.List;

/**
 * Thumbnails of a topic's pictures, loaded from their thumbnail URLs.
 */
public class ThumbnailImageAdapter extends BaseAdapter {

    private Context context;
    private List<TopicImageInfo> images;
    private int size;

    public ThumbnailImageAdapter(Context context, List<TopicImageInfo> images) {
        this.context = context;
        this.images = images;
        // The pixel size is read once here and used as both the width and the height of every new
        // cell.
        this.size = context.getResources().getDimensionPixelSize(R.dimen.forum_image_thumb_dimen);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so only fresh cells get the layout size and crop
        // mode. The cast holds because every cell this adapter hands out is an ImageView.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The load runs for recycled cells too, so the loader can be given an ImageView that
        // already showed another position's thumbnail.
        AsyncImageLoader.getInstance().loadImage(context, images.get(position).getThumbnailUrl(), image,
                R.drawable.image_default);
        return image;
    }
}
