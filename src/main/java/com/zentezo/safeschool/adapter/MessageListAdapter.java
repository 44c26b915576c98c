/*
 * Shows a conversation in rows that each hold both an incoming half and an outgoing half. Only one
 * half is made visible, depending on the item's ismy flag. Incoming rows take their avatar, name
 * and role from the UserEntity given to the constructor. Outgoing rows use the logged-in user's
 * avatar from GlobalContext and a fixed "我" label. Avatars are loaded through AsyncImageLoader as
 * view backgrounds, and addItems merges new messages into the shared list.
 */
package com.zentezo.safeschool.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.MessageItem;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private GlobalContext context;
    private List<MessageItem> items;
    private UserEntity user;

    public MessageListAdapter(GlobalContext context, List<MessageItem> items, UserEntity user) {
        this.context = context;
        this.items = items;
        this.user = user;
    }

    /**
     * Roles 2, 3 and 4 map to parent, teacher and administrator. Any other value gives an empty
     * string, so getView then shows the name followed by "()".
     */
    protected String getRoleName(int userRole) {
        String roleName = "";
        switch (userRole) {
            case 2:
                roleName = "家长";
                break;
            case 3:
                roleName = "教师";
                break;
            case 4:
                roleName = "管理员";
                break;
            default:
                break;
        }
        return roleName;
    }

    /**
     * Loads the image asynchronously and sets it as the view's background.
     */
    private void loadBackground(String url, ImageView imageView) {
        // A drawable already cached is applied right away. Otherwise, the callback sets the
        // background once loading finishes.
        Drawable cachedImage = AsyncImageLoader.getInstance().loadDrawable(url,
                imageView, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(Drawable imageDrawable,
                                              ImageView imageView, String imageURL) {
                        imageView.setBackgroundDrawable(imageDrawable);
                    }
                });
        if (cachedImage != null)
            imageView.setBackgroundDrawable(cachedImage);
    }

    /**
     * Items that equals() matches against one already in the list are skipped. The list only
     * redraws after notifyDataSetChanged is called, which this method does not do.
     */
    public void addItems(List<MessageItem> addItems) {
        for (MessageItem item : addItems) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MessageItem item = items.get(position);

        // 初始化
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.chat_activity_item, null);
            holder = new ViewHolder();
            holder.inLayout = (RelativeLayout) convertView
                    .findViewById(R.id.chat_item_in_layout);
            holder.outLayout = (RelativeLayout) convertView
                    .findViewById(R.id.chat_item_out_layout);
            holder.inAvatar = (ImageView) convertView
                    .findViewById(R.id.chat_item_in_avatar);
            holder.outAvatar = (ImageView) convertView
                    .findViewById(R.id.chat_item_out_avatar);
            holder.inName = (TextView) convertView
                    .findViewById(R.id.chat_item_in_name);
            holder.outName = (TextView) convertView
                    .findViewById(R.id.chat_item_out_name);
            holder.inTime = (TextView) convertView
                    .findViewById(R.id.chat_item_in_time);
            holder.outTime = (TextView) convertView
                    .findViewById(R.id.chat_item_out_time);
            holder.inContent = (TextView) convertView
                    .findViewById(R.id.chat_item_in_content);
            holder.outContent = (TextView) convertView
                    .findViewById(R.id.chat_item_out_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 显示
        if (item.ismy == 2) {
            // 来自他人
            holder.outLayout.setVisibility(View.GONE);
            // Both halves have their visibility set on every bind, so a recycled view never shows
            // the side left over from its previous message.
            holder.inLayout.setVisibility(View.VISIBLE);


            // Every incoming row uses the single user passed to the constructor, not a per-message
            // sender.
            String avatarUrl = user.getHeadImage();

            // For example, role 3 gives "(教师)", which is appended to the user name below.
            String userRole = "(" + getRoleName(user.getuserRole()) + ")";
            if (avatarUrl != null) {
                loadBackground(avatarUrl, holder.inAvatar);
            }
            holder.inName.setText(user.getUserName() + userRole);
            holder.inTime.setText(item.getSendDate());
            holder.inContent.setText(item.getMessageContent());
        } else {
            // from yourself
            holder.inLayout.setVisibility(View.GONE);
            // Any ismy value other than 2 is drawn as the user's own message.
            holder.outLayout.setVisibility(View.VISIBLE);

            String avatarUrl = GlobalContext.getInstance().getUserEntity().getHeadImage();
            if (avatarUrl != null) {
                loadBackground(avatarUrl, holder.outAvatar);
            }
            // The own-message label is fixed rather than taken from the user entity.
            holder.outName.setText("我");
            holder.outTime.setText(item.getSendDate());
            holder.outContent.setText(item.getMessageContent());
        }

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout inLayout;
        RelativeLayout outLayout;
        ImageView inAvatar;
        ImageView outAvatar;
        TextView inName;
        TextView outName;
        TextView inTime;
        TextView outTime;
        TextView inContent;
        TextView outContent;
        public boolean enabled = true;
    }
}
