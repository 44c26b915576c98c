/*
 * Shows groups as expandable headers with their members as children, built from two parallel
 * lists: members.get(i) holds the members of groups.get(i). Each header shows the group name and
 * its member count. Each child shows a user name and an avatar loaded through AsyncImageLoader,
 * with a default head shown in the meantime. Rows are recycled, but their views are looked up
 * again on every bind.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.model.YxtGroupInfo;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;
import com.zentezo.safeschool.utils.image.AsyncImageLoader.ImageCallback;

import java.util.ArrayList;

public class GroupMemberExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Reassigned on each getChildView call to the views of the row being bound; they carry nothing
	 * from one call to the next.
	 */
	private ImageView avatarView;
	private TextView usernameView;
	protected Context context;
	GlobalContext globalContext = GlobalContext.getInstance();
	private ArrayList<YxtGroupInfo> groups;
	private ArrayList<ArrayList<UserEntity>> members;
	private LayoutInflater inflater;

	public GroupMemberExpandableAdapter(Context context, ArrayList<YxtGroupInfo> groups,
			ArrayList<ArrayList<UserEntity>> members) {
		this.context = context;
		this.groups = groups;
		this.members = members;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The uri tag marks which image the view should show. The callback applies its image only if
	 * the tag still equals this uri, so a recycled view that has moved on to another user keeps
	 * that user's avatar. A drawable returned at once is shown at once; null shows the default
	 * head until the callback arrives.
	 */
	private void loadAvatar(final String uri, ImageView img) {
		img.setTag(uri);
		Drawable drawable = AsyncImageLoader.getInstance().loadDrawable(uri, img, new ImageCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void onImageLoaded(Drawable drawable, ImageView imageView, String imageUri) {
				if (uri.equals(imageView.getTag())) {
					imageView.setBackgroundDrawable(drawable);
				}
			}
		});
		if (drawable != null) {
			img.setBackgroundDrawable(drawable);
		} else {
			img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_default40));
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		return members.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child_item, null);
		}
		usernameView = (TextView) convertView.findViewById(R.id.username);
		UserEntity userInfo = (UserEntity) getChild(groupPosition, childPosition);
		// 显示头像
		avatarView = (ImageView) convertView.findViewById(R.id.autor_img);
		// A null member leaves a recycled row showing whatever it showed before.
		if (userInfo != null) {
			String name = userInfo.getUserName();
			usernameView.setText(name);

			// 显示头像
			String headUrl = userInfo.getHeadImage();
			// An empty url counts as missing. Clearing the tag then makes any pending load for the
			// view's old uri fail the check in loadAvatar's callback.
			if (headUrl != null && !headUrl.equalsIgnoreCase("")) {
				loadAvatar(headUrl, avatarView);
			} else {
				// 用户没有头像则设置默认的头像显示
				avatarView.setTag(null);
				avatarView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_default40));
			}
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return members.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_item, null);
		}
		YxtGroupInfo groupInfo = (YxtGroupInfo) getGroup(groupPosition);
		TextView groupnameView = (TextView) convertView.findViewById(R.id.groupname);
		// 群组的人数
		TextView userCountView = (TextView) convertView.findViewById(R.id.user_count);
		groupnameView.setText(groupInfo.getName());
		// For example, a group with 5 members shows "5" followed by the tip_person string.
		userCountView.setText(getChildrenCount(groupPosition) + context.getString(R.string.tip_person));
		return convertView;
	}

	/**
	 * Ids are positions, so they stay tied to the same items only while the lists keep their
	 * order.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
