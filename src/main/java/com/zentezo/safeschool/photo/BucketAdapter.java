/*
 * Feeds a list view with one row per photo folder, showing the folder's cover thumbnail, title and
 * photo count. Rows are recycled through a holder stored in each row's tag, and every getView call
 * asks the shared thumbnail manager for the cover. A bitmap the manager returns at once is shown
 * straight away. Otherwise the row shows a default picture until the callback delivers the bitmap,
 * and the callback drops its result if the cover view has been rebound to another folder in the
 * meantime.
 */
package com.zentezo.safeschool.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.ThumbnailManager;

import java.util.List;

public class BucketAdapter extends BaseAdapter {
    private ListView listView;
    private Context context;
    private int thumbSize = 100;
    private Point thumbPoint;
    private List<PhotoBucket> buckets;
    protected LayoutInflater inflater;

    /**
     * 适配器的构造函数，把需要的参数传递进来
     *
     * @param context  上下文
     * @param list     文件夹列表
     * @param listView 列表控件
     */
    public BucketAdapter(Context context, List<PhotoBucket> list, ListView listView) {
        // The list is kept by reference, so changes to it appear after notifyDataSetChanged; a
        // null list gives zero rows.
        this.buckets = list;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        // The thumbnail size comes from a dimension resource in pixels, replaces the default of
        // 100, and is used as a square request for every cover.
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_dimen);
        this.context = context;
        thumbPoint = new Point(thumbSize, thumbSize);
    }

    @Override
    public int getCount() {
        if (buckets == null) {
            return 0;

        } else {
            return buckets.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取该item对应的对象
        final PhotoBucket item = buckets.get(position);
        String path = item.getCoverPath();
        // The bucket id must be a decimal number string; otherwise Long.parseLong throws
        // NumberFormatException and the row cannot be built.
        long id = Long.parseLong(item.getBucketId());
        // 声明一个holder作为临时数据变量
        BucketHolder holder;
        final BucketHolder currentHolder;
        if (convertView == null) {
            holder = new BucketHolder();
            convertView = inflater.inflate(R.layout.bucket_item_lv, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.group_image);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            holder.count = (TextView) convertView.findViewById(R.id.group_count);
            convertView.setTag(holder);
        } else {
            holder = (BucketHolder) convertView.getTag();
            // A recycled row first gets the default picture so the previous folder's cover does
            // not linger while the new one loads.
            holder.cover.setImageResource(R.drawable.photo_default);
        }
        // 设置加载的内容
        holder.title.setText(item.getTitle());
        holder.count.setText(Integer.toString(item.getCount()));

        currentHolder = holder;
        // Tagging the cover with this folder lets the asynchronous callback tell whether the view
        // still belongs to it.
        holder.cover.setTag(item);
        Bitmap thumb = ThumbnailManager.getInstance().loadThumbnail(context, id, path, thumbPoint, new ThumbnailManager.ThumbnailCallback() {
            @Override
            public void onThumbnailLoaded(Bitmap bitmap, String path) {
                // This is a reference comparison: if the row was recycled for another folder
                // before the load finished, the late bitmap is discarded.
                if (currentHolder.cover.getTag() != item) {
                    return;
                }
                if (bitmap != null) {
                    currentHolder.cover.setImageBitmap(bitmap);
                    currentHolder.cover.setBackgroundDrawable(null);
                } else {
                    currentHolder.cover.setImageBitmap(null);
                    currentHolder.cover.setBackgroundResource(R.drawable.photo_default);
                }

            }
        });

        // A non-null result means the thumbnail was available at once; null shows the default
        // background until the callback fires.
        if (thumb != null) {
            holder.cover.setImageBitmap(thumb);
            holder.cover.setBackgroundDrawable(null);
        } else {
            holder.cover.setImageBitmap(null);
            holder.cover.setBackgroundResource(R.drawable.photo_default);
        }

        return convertView;
    }

    // 理解ViewHolder的关键之处在于理解，通过设置标记来复用view
    public class BucketHolder {
        public ImageView cover;
        public TextView title;
        public TextView count;
    }
}
