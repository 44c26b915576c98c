/*
 * Lists students with their avatar, name and a check-in icon, reusing rows through a holder kept
 * in the view's tag. Avatars load with Glide at a fixed square size read from resources.
 * setStudents only stores the list, so the caller must call notifyDataSetChanged after changing
 * it.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.CheckInStuInfo;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 
 *@描述:学生列表的adapter
 */
public class CheckInStuAdapter extends BaseAdapter {

	private Context context;
	private List<CheckInStuInfo> stuList;
	private LayoutInflater inflater;
	/**
	 * 44 is only the starting value. The constructor always replaces it with the
	 * checkin_avatar_height dimension in pixels.
	 */
	private int avatarSize = 44;

	public CheckInStuAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.avatarSize = context.getResources().getDimensionPixelSize(R.dimen.checkin_avatar_height);

	}

	/**
	 * Returns null when DeviceUtils.isNotEmpty rejects the list. Otherwise the position must be in
	 * range.
	 */
	public CheckInStuInfo getStudent(int position) {
		if (DeviceUtils.isNotEmpty(stuList)) {
			return stuList.get(position);
		}
		return null;

	}

	/**
	 * 
	 * 功能描述：设置学生列表
	 */
	public void setStudents(List<CheckInStuInfo> students) {
		this.stuList = students;
	}

	@Override
	public int getCount() {
		return stuList.size();
	}

	@Override
	public Object getItem(int position) {
		return stuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StuViewHolder viewHolder;
		CheckInStuInfo stuInfo = getStudent(position);
		if (convertView == null) {
			viewHolder = new StuViewHolder();
			convertView = inflater
					.inflate(R.layout.checkin_stuinfo_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.student_name);
			viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.checkin_status);
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.student_avatar_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StuViewHolder) convertView.getTag();
		}
		// override asks Glide for an avatarSize-by-avatarSize image, so the decoded bitmap matches
		// the avatar view. Only a placeholder is set, with no separate error image.
		Glide.with(context)
				.load(stuInfo.FACE_IMG)
				.override(avatarSize, avatarSize)
				.placeholder(R.drawable.avatar_default)
				.into(viewHolder.avatarView);

		viewHolder.nameView.setText(DeviceUtils.safeText(stuInfo.USER_NAME));
		// Only ISCARD equal to "1" gets the checked-in icon. Any other value, including null, gets
		// the not-checked-in icon, because "1".equals(null) is false.
		int iconId = "1".equals(stuInfo.ISCARD)
				? R.drawable.checked_in_small_icon : R.drawable.not_check_in_small_icon;
		viewHolder.statusIcon.setImageResource(iconId);
		return convertView;
	}

	static class StuViewHolder {
		private TextView nameView;
		private ImageView statusIcon;
		private ImageView avatarView;
	}

}
