package com.obnolio.safeschool.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.UploadImageInfo;

import java.util.List;

/**
 * Grid of the pictures picked for upload. A picked slot shows its thumbnail; the unpicked slot
 * shows "添加". When a data-change listener is set, picked slots also show "删除", which removes
 * the picture from the list and reports the new size.
 */
public class ImageGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UploadImageInfo> images;
    private OnImageClickListener imageClickListener;
    private OnDataChangeListener dataChangeListener;

    public ImageGridAdapter(Context context, List<UploadImageInfo> images) {
        this.inflater = LayoutInflater.from(context);
        this.images = images;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.dataChangeListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.forum_image_grid_item, parent, false);
        }
        final ImageView image = (ImageView) convertView.findViewById(R.id.grid_image_iv);
        TextView addText = (TextView) convertView.findViewById(R.id.grid_add_tv);
        TextView deleteText = (TextView) convertView.findViewById(R.id.grid_delete_tv);
        UploadImageInfo info = images.get(position);
        if (info.isPickedImage()) {
            image.setImageBitmap(info.getThumbnailBitmap());
            addText.setVisibility(View.GONE);
            deleteText.setVisibility(dataChangeListener != null ? View.VISIBLE : View.GONE);
        } else {
            image.setImageDrawable(null);
            addText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(position, image);
                }
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images.remove(position);
                notifyDataSetChanged();
                if (dataChangeListener != null) {
                    dataChangeListener.onDataChanged(images.size());
                }
            }
        });
        return convertView;
    }

    public interface OnImageClickListener {
        void onImageClick(int position, ImageView image);
    }

    public interface OnDataChangeListener {
        void onDataChanged(int newSize);
    }
}
