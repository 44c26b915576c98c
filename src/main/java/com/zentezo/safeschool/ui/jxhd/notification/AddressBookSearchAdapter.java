/*
 * Shows a flat list of ContactNode search results, each row with an avatar, the contact's name,
 * its parent group's name and a check box that mirrors the contact's selection state. setContacts
 * only swaps the list reference, so the caller must call notifyDataSetChanged afterwards for the
 * list to redraw. getView reuses rows through a holder stored in the view tag and loads avatars
 * with Glide.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class AddressBookSearchAdapter extends BaseAdapter{
	
		private Context context;
		private LayoutInflater inflater;
		
		/**
		 * Held by reference, not copied; null is allowed and makes the list show no rows.
		 */
		private List<ContactNode> contacts;
		
		private int imageSize;

		public AddressBookSearchAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			// Avatar size in pixels, passed to Glide's override so that images are decoded at the
			// size the row shows.
			imageSize = context.getResources().getDimensionPixelSize(R.dimen.forum_avatar_thumb_dimen);
		}
		
		public void setContacts(List<ContactNode> contacts) {
			this.contacts = contacts;
		}



		@Override
		public int getCount() {
			return (contacts != null) ? contacts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// With a non-null list, an out-of-range position throws from the List itself.
			return (contacts != null) ? contacts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			AddressBookViewHolder holder = null;
			if (convertView == null) {
				holder = new AddressBookViewHolder();
				convertView = inflater.inflate(R.layout.addrbook_search_item,
						null);
				holder.username = (TextView) convertView
						.findViewById(R.id.addrbook_username);				
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.addrbook_user_avatar);
				holder.groupName=(TextView) convertView.findViewById(R.id.addrbook_group_name);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.addrbook_user_cb);
				convertView.setTag(holder);
			} else {
				holder = (AddressBookViewHolder) convertView.getTag();
			}
			// getParent() must be non-null here, because its name fills the group column.
			final ContactNode contact = (ContactNode) getItem(position);
			holder.username.setText(contact.getName());
			holder.groupName.setText(contact.getParent().getName());
			// The extra value is used as the avatar source; an empty or null value falls back to
			// the default drawable.
			if (!TextUtils.isEmpty(contact.getExtra())) {
				Glide
						.with(context)
						.load(contact.getExtra()).override(imageSize,imageSize)
						
						.placeholder(R.drawable.avatar_default).into(holder.avatar);
			} else {
				// A recycled row can still hold another contact's image, so the default is set
				// explicitly.
				holder.avatar.setImageResource(R.drawable.avatar_default);
			}

			// The checked state is written on every bind, so a reused row never keeps the previous
			// contact's tick.
			if (contact.isSelected()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			return  convertView;
		}

		public class AddressBookViewHolder {
			TextView username,groupName;
			ImageView  avatar;
			CheckBox checkBox;
		}


	
}
