/*
 * Lists sent messages. Each row shows the logged-in user's avatar, the recipient names, the
 * message content and the send time. Rows reuse a cached view holder, and avatars load
 * asynchronously as view backgrounds with a default logo shown meanwhile. addItems appends to the
 * same list that getItems returns.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.OutboxItem;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;

import java.util.List;

public class OutboxAdapter extends BaseAdapter {
    private Context context;
    private List<OutboxItem> items;
    private LayoutInflater inflater;

    class ViewHolder {
        ImageView avatar;
        TextView contactName;
        TextView content;
        TextView time;
    }

    public OutboxAdapter(Context context, List<OutboxItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Loads the avatar asynchronously as the view's background, falling back to the default logo.
     */
    private void loadAvatar(String url, ImageView imageView) {
        // A cached drawable is used right away. Otherwise the callback sets the background once
        // the image arrives.
        Drawable cachedImage = AsyncImageLoader.getInstance().loadDrawable(url,
                imageView, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(Drawable imageDrawable,
                                              ImageView imageView, String imageURL) {
                        imageView.setBackgroundDrawable(imageDrawable);
                    }
                });
        // With no cached image, the default logo is shown until the callback replaces it, so a
        // recycled row does not show the previous row's avatar while loading.
        if (cachedImage != null)
            imageView.setBackgroundDrawable(cachedImage);
        else
            imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dxlogo));
    }

    public List<OutboxItem> getItems() {
        return items;
    }

    /**
     * Appends every item in order without checking for duplicates and without notifying the list
     * view.
     */
    public void addItems(List<OutboxItem> addItems) {
        for (OutboxItem item : addItems) {
            items.add(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.received_msg_item, null);
            holder = new ViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.userHeadLogo);
            holder.contactName = (TextView) convertView.findViewById(R.id.Contact);
            holder.content = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.time = (TextView) convertView.findViewById(R.id.Time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OutboxItem item = items.get(position);
        // A null item leaves the row with whatever a recycled view last showed.
        if (item != null) {
            GlobalContext gc = GlobalContext.getInstance();
            // Every row shows the sender's own avatar, since all messages here were sent by the
            // logged-in user.
            String headImageUrl = gc.getUserEntity().getHeadImage();
            if (headImageUrl != null) {
                loadAvatar(headImageUrl, holder.avatar);
            }
            // The recipient names come from the item's user-name collection, joined by the item's
            // getNamesString.
            String name = item.getNamesString(item.getUserNames());
            holder.contactName.setText(name);
            holder.content.setText(item.getMessageContent());
            holder.time.setText(item.getSendTime());
        }

        return convertView;
    }
}
