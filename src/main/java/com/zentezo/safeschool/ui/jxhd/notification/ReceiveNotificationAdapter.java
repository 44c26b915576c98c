/*
 * Binds a list of NoticeDraft messages to rows that show the sender's avatar and name, the content
 * and the send time. The sender is taken from the signed-in user in GlobalContext when the ids
 * match, otherwise from a ContactStore lookup by senderId, with a fixed label and the default
 * avatar when the lookup finds nothing. Rows are reused through a holder stored in the view tag,
 * and avatars load through Glide at a size taken from a dimension resource.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.widget.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class ReceiveNotificationAdapter extends BaseAdapter {

	/**
	 * Held by reference and must not be null, since getCount reads its size. setItems swaps it
	 * without notifying, so the caller calls notifyDataSetChanged.
	 */
	private List<NoticeDraft> items;
	private LayoutInflater inflater;
	private Context context;	
	/**
	 * The 100 is replaced in the constructor by forum_image_thumb_dimen.
	 */
	protected int thumbSize = 100;
	public ReceiveNotificationAdapter(Context context,List<NoticeDraft> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items=data;
		thumbSize = context.getResources().getDimensionPixelSize(R.dimen.forum_image_thumb_dimen);
	}
	
	/**
	 * Loads through the application context, so the request follows the application's lifecycle
	 * rather than a screen's.
	 */
	public void loadAvatar(String avatarUrl,ImageView avatarView,int placeholderId){
		Glide.with(GlobalContext.getInstance().getApplicationContext())
		.load(avatarUrl).override(thumbSize,thumbSize)
		
		.placeholder(placeholderId).into(avatarView);
	}
	
	public void setItems(List<NoticeDraft> data){
		this.items=data;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads row data from items directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	public class NotificationViewHolder{
		public RoundImageView avatar;
		public TextView name,content,time;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new NotificationViewHolder();
			// Passing the parent with attach set to false lets the row's XML layout params apply
			// without adding the row to the parent.
			convertView=inflater.inflate(R.layout.receive_notification_listview_item, parent,false);
			viewHolder.avatar=(RoundImageView) convertView.findViewById(R.id.avatar_iv);
			viewHolder.name=(TextView) convertView.findViewById(R.id.name_tv);
			viewHolder.content=(TextView) convertView.findViewById(R.id.content_tv);
			viewHolder.time=(TextView) convertView.findViewById(R.id.receive_time_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(NotificationViewHolder) convertView.getTag();
		}
		NoticeDraft item=items.get(position);		
		viewHolder.content.setText(item.content);
		viewHolder.time.setText(item.sendTime);
		// The lookup runs even when the sender is the current user, in which case its result is
		// not used.
		NotificationUserInfo userInfo= ContactStore.getInstance(convertView.getContext()).findUser(item.senderId);
		UserEntity currentUser = GlobalContext.getInstance().getUserEntity();
		// The signed-in user takes priority over the contact store, so the user's own messages
		// show the current profile.
		if(currentUser!=null&&item.senderId==currentUser.getUserId()){
			viewHolder.name.setText(currentUser.getUserName());
			if(!TextUtils.isEmpty(currentUser.getHeadImage())){
				loadAvatar(currentUser.getHeadImage(), viewHolder.avatar, R.drawable.avatar_default);
			}else{
				// Setting the default explicitly clears an image left behind by a recycled row.
				viewHolder.avatar.setImageResource(R.drawable.avatar_default);
			}
		}else {
			// Sender not found: fixed label 管理员 with the default avatar.
			if(userInfo==null){
				viewHolder.name.setText("管理员");
				viewHolder.avatar.setImageResource(R.drawable.avatar_default);
			}else{
				if(!TextUtils.isEmpty(userInfo.avatar)){
					viewHolder.name.setText(userInfo.userName);
					loadAvatar(userInfo.avatar, viewHolder.avatar, R.drawable.avatar_default);
				}else{
					viewHolder.name.setText(userInfo.userName);
					viewHolder.avatar.setImageResource(R.drawable.avatar_default);
				}
			}
		}
		
		return convertView;
	}

}
