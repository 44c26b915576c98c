/*
 * Shows district records as one text row each, using their school_name field. The list starts null
 * and is supplied through setDistricts. That call must come before the list view asks for a count,
 * since getCount reads the list's size directly.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.DistrictInfo;
import com.zentezo.safeschool.utils.DeviceUtils;

import java.util.List;

/**
 * 地区选择适配器
 */
public class DistrictAdapter extends BaseAdapter {
	private Context context;
	private List<DistrictInfo> districts;
	private LayoutInflater inflater;

	public DistrictAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Returns null when DeviceUtils.isNotEmpty reports the list as empty or missing; otherwise
	 * returns the item at position.
	 */
	public DistrictInfo getDistrict(int position) {
		return DeviceUtils.isNotEmpty(districts) ? districts.get(position) : null;
	}

	/**
	 * Only stores the new list; the caller must call notifyDataSetChanged for the view to redraw
	 * with it.
	 */
	public void setDistricts(List<DistrictInfo> districts) {
		this.districts = districts;
	}

	@Override
	public int getCount() {
		return districts.size();
	}

	@Override
	public Object getItem(int position) {
		return districts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		DistrictInfo info = getDistrict(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.district_info_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.district_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// info is null when the list is empty, so getView relies on being called only for
		// positions that exist.
		holder.nameView.setText(info.school_name);
		return convertView;
	}

	static class ViewHolder {
		private TextView nameView;
	}
}
