package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.Chat;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.ui.jxhd.notification.NotificationUserInfo;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.widget.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.obnolio.afinal.utils.Utils;

/**
 * Chat session list. Only sessions whose receiver is found in ContactStore are kept, so each row
 * starts with a known contact.
 */
public class ChatSessionAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	private List<Chat> sessions;
	/**
	 * The default of 44 is replaced in the constructor by the dimension resource in pixels.
	 */
	int avatarSize = 44;

	public ChatSessionAdapter(Context context, List<Chat> sessions) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// filterSessions uses context, so context must be assigned first, as on the line above.
		this.sessions = filterSessions(sessions);
		this.avatarSize = context.getResources().getDimensionPixelSize(R.dimen.contact_avatar_thumb_dimen);
	}

	private void bindSession(final int position, final Chat chat, ChatViewHolder viewHolder) {
		long contactId = chat.receiverId;
		// 查找该联系人
		NotificationUserInfo contact = ContactStore.getInstance(context).findUser(contactId);
		// If the contact is no longer found at bind time, name and avatar are left as they were.
		if (contact != null) {
			viewHolder.contactName.setText(Utils.getNotNullString(contact.userName));
			Glide.with(context)
					.load(contact.avatar)
					.override(avatarSize, avatarSize)
					.placeholder(R.drawable.avatar_default)
					.into(viewHolder.avatar);
		}
		viewHolder.timeView.setText(DateUtils.formatRelativeTime(chat.lastMsgTime));
		// Type 1 shows the text, 2 a picture label and 4 a voice label. Any other type leaves the
		// text unchanged.
		if (chat.contentType == 1) {
			viewHolder.contentView.setText(Utils.getNotNullString(chat.getContent()));
		} else if (chat.contentType == 2) {
			viewHolder.contentView.setText(R.string.content_type_picture);
		} else if (chat.contentType == 4) {
			viewHolder.contentView.setText(R.string.content_type_voice);
		}

		// The badge shows the raw count and is hidden for zero or less.
		if (chat.unReadCnt > 0) {
			viewHolder.unreadBadge.setVisibility(View.VISIBLE);
			viewHolder.unreadBadge.setText(String.valueOf(chat.unReadCnt));
		} else {
			viewHolder.unreadBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a new list in the original order. The argument is iterated directly, so it must not
	 * be null.
	 */
	private List<Chat> filterSessions(List<Chat> sessions) {
		List<Chat> filteredSessions = new ArrayList<Chat>();
		for (Chat chat : sessions) {
			long contactId = chat.receiverId;
			// 查找该联系人
			NotificationUserInfo contact = ContactStore.getInstance(context).findUser(contactId);
			if (contact != null) {
				filteredSessions.add(chat);
			}
		}
		return filteredSessions;
	}

	public Chat getSession(int pos) {
		return sessions.get(pos);
	}

	/**
	 * Returns the filtered internal list, not the list given to setSessions.
	 */
	public List<Chat> getSessions() {
		return sessions;
	}

	/**
	 * This does not notify observers; the caller has to call notifyDataSetChanged.
	 */
	public void setSessions(List<Chat> sessions) {
		this.sessions = filterSessions(sessions);
	}

	@Override
	public int getCount() {
		return sessions == null ? 0 : sessions.size();
	}

	@Override
	public Object getItem(int position) {
		return getSession(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created and tagged only for a new view; recycled views reuse that tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.interact_normal_session_item, null);
			ChatViewHolder holder = new ChatViewHolder();
			holder.container = (LinearLayout) convertView.findViewById(R.id.llyt_performance_item);
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.iv_interact_item_contact);
			holder.contactName = (TextView) convertView.findViewById(R.id.tv_interact_item_contactname);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_interact_item_time);
			holder.unreadBadge = (TextView) convertView.findViewById(R.id.tv_unread);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_interact_item_context);
			holder.listTitle = convertView.findViewById(R.id.list_title);
			convertView.setTag(holder);
		}
		bindSession(position, this.getSession(position), (ChatViewHolder) convertView.getTag());
		return convertView;
	}

	protected class ChatViewHolder {
		public LinearLayout container;
		public ImageView avatar;
		public TextView contactName;
		public TextView timeView;
		public TextView contentView;
		public TextView unreadBadge;
		public View listTitle;
	}
}
