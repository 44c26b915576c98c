/*
 * Feeds a ListView of warning records. setData swaps the backing list in, getCount and getView
 * read from it, and each row's taps are forwarded to the ItemClickListener by position. Each row
 * keeps a ViewHolder in its view tag, so findViewById runs once per inflated row rather than on
 * every bind. setData does not call notifyDataSetChanged, so a caller that replaces the data must
 * call it itself.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.WarningInfo;
import com.zentezo.safeschool.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * 警情记录列表: time, content and sign-off state of each warning, with a button to its cameras
 * when it has any.
 */
public class WarningListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts as an empty list. setData may store null; getCount then reports 0, so no row is asked
	 * for.
	 */
	private ArrayList<WarningInfo> warnings = new ArrayList<WarningInfo>();
	private ItemClickListener itemClickListener;

	public WarningListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<WarningInfo> warnings) {
		this.warnings = warnings;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return warnings == null ? 0 : warnings.size();
	}

	@Override
	public Object getItem(int position) {
		return warnings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.warning_list_item, parent, false);
			holder = new ViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.warning_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.warning_content);
			holder.statusView = (TextView) convertView.findViewById(R.id.warning_status);
			holder.camerasButton = (Button) convertView.findViewById(R.id.warning_cameras_btn);
			// The holder rides in the tag so that a recycled row can skip the view lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WarningInfo info = warnings.get(position);
		holder.timeView.setText(DeviceUtils.safeText(info.warningTime));
		holder.contentView.setText(DeviceUtils.safeText(info.warningContent));
		// 1 = 已签注
		holder.statusView.setText(info.warningStatus == 1 ? "已签注" : "未签注");
		// The button is set to VISIBLE or GONE on every bind, because a recycled row would
		// otherwise keep the state it had for an earlier warning. GONE also lets the row collapse
		// where the button was.
		holder.camerasButton.setVisibility(DeviceUtils.isNotEmpty(info.cameraInfoList) ? View.VISIBLE : View.GONE);
		// Both listeners are set again on every bind because they capture this bind's position; a
		// reused row would otherwise report its old position. The listener is read at click time,
		// so it may be set after the rows are bound.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemSelected(position);
				}
			}
		});
		holder.camerasButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.openCameras(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Both callbacks get the adapter position, which is an index into the list given to setData.
	 */
	public interface ItemClickListener {
		void onItemSelected(int position);

		void openCameras(int position);
	}

	static class ViewHolder {
		TextView timeView;
		TextView contentView;
		TextView statusView;
		Button camerasButton;
	}
}
