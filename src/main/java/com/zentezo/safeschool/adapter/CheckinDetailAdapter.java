/*
 * Binds check-in entries to list rows. Each row shows a person's name and phone, and then,
 * depending on the check-in type, either two check-in times or a highlighted background with a
 * type label. getView reuses recycled rows through a ViewHolder stored as the view's tag, so each
 * branch must reset what the other branch changes.
 */
package com.zentezo.safeschool.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.checkin.KaoQingDetailActivity;
import com.zentezo.safeschool.model.KaoQingEntry;

import java.util.List;

/**
 * 详单adapter
 */
public class CheckinDetailAdapter extends BaseAdapter {
	private KaoQingDetailActivity activity;
	private LayoutInflater inflater;
	private List<KaoQingEntry> entries;

	/**
	 * The inflater comes from the activity, so rows are inflated with that activity's theme; the
	 * entries list is kept by reference.
	 */
	public CheckinDetailAdapter(KaoQingDetailActivity activity, List<KaoQingEntry> entries) {
		this.activity = activity;
		this.entries = entries;
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its eight views once and keeps them in the holder; a recycled row
		// gets them back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kaoqing_detail_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.peoplename);
			holder.phoneView = (TextView) convertView.findViewById(R.id.contactphone);
			holder.amView = (TextView) convertView.findViewById(R.id.checkinam);
			holder.pmView = (TextView) convertView.findViewById(R.id.checkinpm);
			holder.styleView = (TextView) convertView.findViewById(R.id.checkinstyle);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.kaoqing_item_layout);
			holder.checkinLayout = (LinearLayout) convertView.findViewById(R.id.checkin_layout);
			holder.topLayout = (LinearLayout) convertView.findViewById(R.id.iteme_top);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		KaoQingEntry entry = (KaoQingEntry) getItem(position);

		holder.nameView.setText(entry.getuserName());
		holder.phoneView.setText(entry.getcontactPhone());
		// Only the first row shows the top section; a recycled row hides it again.
		holder.topLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

		// equalsIgnoreCase throws if checkinType is null. For type "0" the time block becomes
		// INVISIBLE, which keeps its space in the layout, and the row gets the highlighted
		// background.
		if (entry.getcheckinType().equalsIgnoreCase("0")) {
			holder.checkinLayout.setVisibility(View.INVISIBLE);
			holder.itemLayout.setBackgroundResource(R.drawable.kaoqing_yc_back);
			holder.styleView.setText(entry.getcheckinTypeAlias());
			// 打卡标志无小图标显示
			holder.styleView.setCompoundDrawables(null, null, null, null);
		} else {
			holder.styleView.setText(entry.getcheckinTypeAlias());
			holder.checkinLayout.setVisibility(View.VISIBLE);
			// Resource 0 clears the background that a recycled type "0" row may have left.
			holder.itemLayout.setBackgroundResource(0);
			// getCheckinTime must hold at least two values: index 0 follows "首次" and index 1
			// follows "末次". For example, {"08:01","17:30"} gives "首次08:01" and "末次17:30".
			holder.amView.setText("首次" + entry.getCheckinTime()[0]);
			holder.pmView.setText("末次" + entry.getCheckinTime()[1]);
		}

		return convertView;
	}

	/**
	 * Caches a row's views so that getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView pmView;
		TextView amView;
		TextView styleView;
		LinearLayout itemLayout;
		LinearLayout checkinLayout;
		LinearLayout topLayout;
	}
}
