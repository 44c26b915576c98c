/*
 * Lists NotificationUserInfo contacts in addrbook_search_item rows and keeps each row's views in a
 * ViewHolder tag. The group name is filled in on every row but shown only while searchMode is on.
 * Avatars load with Glide at a fixed pixel size, with a default picture when no URL is given.
 * setContacts and setSearchMode only change fields, so rows change after the caller calls
 * notifyDataSetChanged.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.jxhd.notification.NotificationUserInfo;

import java.util.ArrayList;

/**
 * Address book rows: avatar and name. In search mode each row also shows the contact's group, since
 * the results come from every group.
 */
public class ContactAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<NotificationUserInfo> contacts;
	private boolean searchMode = false;
	private int avatarSize;

	public ContactAdapter(Context context, ArrayList<NotificationUserInfo> contacts) {
		this.context = context;
		this.contacts = contacts;
		inflater = LayoutInflater.from(context);
		// The same dimension is used for width and height in Glide's override, so avatars are
		// loaded at that square size.
		avatarSize = context.getResources().getDimensionPixelSize(R.dimen.forum_avatar_thumb_dimen);
	}

	public void setContacts(ArrayList<NotificationUserInfo> contacts) {
		this.contacts = contacts;
	}

	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	public Object getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addrbook_search_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.addrbook_username);
			holder.group = (TextView) convertView.findViewById(R.id.addrbook_group_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.addrbook_user_avatar);
			// The checkbox is hidden when the row is inflated, and a recycled row keeps it hidden.
			convertView.findViewById(R.id.addrbook_user_cb).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationUserInfo contact = contacts.get(position);
		holder.name.setText(contact.userName);
		holder.group.setText(contact.groupName);
		// Visibility is set on every bind because a recycled row may have been bound in the other
		// mode.
		holder.group.setVisibility(searchMode ? View.VISIBLE : View.GONE);
		// A null or empty avatar shows the default picture rather than starting a load.
		if (!TextUtils.isEmpty(contact.avatar)) {
			Glide.with(context).load(contact.avatar).override(avatarSize, avatarSize)
					.placeholder(R.drawable.avatar_default).into(holder.avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.avatar_default);
		}
		return convertView;
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView name, group;
		ImageView avatar;
	}
}
