/*
 * Binds NoticeDraft messages to rows that show the sender's avatar and name, a type icon, the
 * content and the send time. The type icon is chosen from receiverType. The sender is the
 * signed-in user from GlobalContext when the ids match, otherwise a ContactStore lookup by
 * senderId, falling back to a fixed label and the default avatar. Rows are reused through a holder
 * stored in the view tag, and avatars load through Glide with the application context.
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

public class ReceivePerformanceAdapter extends BaseAdapter{

	/**
	 * Held by reference and must not be null, since getCount reads its size. setItems does not
	 * notify, so the caller must call notifyDataSetChanged.
	 */
	private List<NoticeDraft> items;
	private LayoutInflater inflater;
	private Context context;	
	/**
	 * The 100 is replaced in the constructor by forum_image_thumb_dimen.
	 */
	protected int thumbSize = 100;
	public ReceivePerformanceAdapter(Context context,List<NoticeDraft> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items=data;
		thumbSize = context.getResources().getDimensionPixelSize(R.dimen.forum_image_thumb_dimen);
	}
	
	/**
	 * Uses the application context, so the load follows the application's lifecycle and the size
	 * is fixed by thumbSize.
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

		// Returns null for every position; getView indexes items directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	public class PerformanceViewHolder{
		public RoundImageView avatar;
		public ImageView typeIcon;
		public TextView name,content,time;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PerformanceViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new PerformanceViewHolder();
			convertView=inflater.inflate(R.layout.receive_performance_listview_item, parent,false);
			viewHolder.avatar=(RoundImageView) convertView.findViewById(R.id.avatar_iv);
			viewHolder.typeIcon=(ImageView) convertView.findViewById(R.id.type_iv);
			viewHolder.name=(TextView) convertView.findViewById(R.id.name_tv);
			viewHolder.content=(TextView) convertView.findViewById(R.id.content_tv);
			viewHolder.time=(TextView) convertView.findViewById(R.id.receive_time_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(PerformanceViewHolder) convertView.getTag();
		}
		NoticeDraft item=items.get(position);
		// A null content shows as an empty string.
		viewHolder.content.setText(item.content==null?"":item.content);
		viewHolder.time.setText(item.sendTime);
		// 31 selects icon_performance_item_good and 32 selects icon_performance_item_effort. Any
		// other value sets nothing, so a reused row keeps the icon it showed before.
		if(item.receiverType==31){
			viewHolder.typeIcon.setImageResource(R.drawable.icon_performance_item_good);
		}else if(item.receiverType==32){
			viewHolder.typeIcon.setImageResource(R.drawable.icon_performance_item_effort);
		}
		// The lookup runs even when the sender turns out to be the current user.
		NotificationUserInfo userInfo= ContactStore.getInstance(convertView.getContext()).findUser(item.senderId);
		UserEntity currentUser = GlobalContext.getInstance().getUserEntity();
		// The signed-in user takes priority over the contact store for the name and avatar.
		if(currentUser!=null&&item.senderId==currentUser.getUserId()){
			viewHolder.name.setText(currentUser.getUserName());
			if(!TextUtils.isEmpty(currentUser.getHeadImage())){
				loadAvatar(currentUser.getHeadImage(),  viewHolder.avatar, R.drawable.avatar_default);
			}else{
				// An explicit default clears an image left behind by a recycled row.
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
					loadAvatar(userInfo.avatar,  viewHolder.avatar, R.drawable.avatar_default);
				}else{
					viewHolder.name.setText(userInfo.userName);
					viewHolder.avatar.setImageResource(R.drawable.avatar_default);
				}
			}
		}
		
		return convertView;
	}

}
