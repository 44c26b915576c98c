/*
 * Binds received messages to list rows showing sender name with role, content, send time and a
 * head image. getView recycles rows through a ViewHolder, loads the head with loadHead or falls
 * back to the default head, and reads a per-message read flag from the "inbox" shared preferences.
 * addItems appends to the same list the adapter was given, so getItems and the caller see the
 * added messages.
 */
package com.zentezo.safeschool.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.InboxItem;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;
import com.zentezo.safeschool.utils.image.AsyncImageLoader.ImageCallback;

import java.util.List;

/**
 * 收到的消息adapter
 */
public class InboxAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<InboxItem> items;

	public InboxAdapter(Context context, List<InboxItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Uses the loader's image if it is ready, otherwise the default head until the callback sets
	 * the loaded image on the passed view, if the view still shows this uri.
	 */
	private void loadHead(final String uri, ImageView imageView) {
		imageView.setTag(uri);
		Drawable drawable = AsyncImageLoader.getInstance().loadDrawable(uri, imageView, new ImageCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void onImageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				if (uri.equals(imageView.getTag())) {
					imageView.setBackgroundDrawable(imageDrawable);
				}
			}
		});
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		} else {
			imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_default));
		}
	}

	public List<InboxItem> getItems() {
		return items;
	}

	/**
	 * Does not notify the view, so the caller must call notifyDataSetChanged to show the new rows;
	 * a null msgs argument throws.
	 */
	public void addItems(List<InboxItem> msgs) {
		for (InboxItem item : msgs) {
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.received_msg_item, null);
			holder = new ViewHolder();
			holder.headView = (ImageView) convertView.findViewById(R.id.userHeadLogo);
			holder.contactView = (TextView) convertView.findViewById(R.id.Contact);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.Time);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.isreadbackgroud);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String headUrl = items.get(position).getHeadUrl();
		// Only null counts as missing, and an empty url still goes to loadHead. Clearing the tag
		// stops a pending load for the recycled view's old uri from replacing the default head.
		if (headUrl != null) {
			// 加载头像
			loadHead(headUrl, holder.headView);
		} else {
			holder.headView.setTag(null);
			holder.headView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_default));
		}
		// The sender name and role text are joined with no separator.
		holder.contactView.setText(items.get(position).getSendName() + items.get(position).getUserRoleCH());
		holder.contentView.setText(items.get(position).getMessageContent());
		holder.timeView.setText(items.get(position).getSendTime());

		// messageStatus must be numeric, because Integer.parseInt throws NumberFormatException
		// otherwise and the whole bind fails.
		Logger.log("InboxAdapter", "positon--" + position + "----"
				+ Integer.parseInt(items.get(position).getMessageStatus()));
		SharedPreferences inboxPrefs = context.getSharedPreferences("inbox", Context.MODE_PRIVATE);
		// The key is "inbox" plus the message id, for example "inbox42" for id 42; a missing key
		// reads as false.
		Boolean isRead = inboxPrefs.getBoolean("inbox" + items.get(position).getMessageId(), false);

		return convertView;
	}

	/**
	 * Holds a row's views, found once per inflated row and kept as that row's tag.
	 */
	class ViewHolder {
		ImageView headView;
		TextView contactView;
		TextView contentView;
		TextView timeView;
		public LinearLayout itemLayout;
	}
}
