/*
 * Lists class names, one text row per class, reusing rows through a holder kept in the view's tag.
 * setClasses only stores the list, so the caller must set it before the first getCount and must
 * call notifyDataSetChanged after later changes.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.CheckInClassInfo;
import com.zentezo.safeschool.utils.DeviceUtils;

import java.util.List;

/**
 * 
 *@描述:班级列表的adapter
 */
public class CheckInClassAdapter extends BaseAdapter {

	private Context context;
	private List<CheckInClassInfo> classes;
	private LayoutInflater inflater;

	public CheckInClassAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns null when DeviceUtils.isNotEmpty rejects the list. Otherwise the position must be in
	 * range.
	 */
	public CheckInClassInfo getClassInfo(int position) {
		if (DeviceUtils.isNotEmpty(classes)) {
			return classes.get(position);
		}
		return null;

	}

	/**
	 * 
	 * 功能描述：设置班级信息
	 */
	public void setClasses(List<CheckInClassInfo> classes) {
		this.classes = classes;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassViewHolder viewHolder;
		CheckInClassInfo classInfo = getClassInfo(position);
		if (convertView == null) {
			viewHolder = new ClassViewHolder();
			convertView = inflater
					.inflate(R.layout.checkin_class_list_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.class_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ClassViewHolder) convertView.getTag();
		}
		// The name goes through DeviceUtils.safeText before it is shown. The holder is reused, so
		// every bind overwrites the previous row's name.
		viewHolder.nameView.setText(DeviceUtils.safeText(classInfo.CLASS_NAME));
		return convertView;
	}

	static class ClassViewHolder {
		private TextView nameView;
	}

}
