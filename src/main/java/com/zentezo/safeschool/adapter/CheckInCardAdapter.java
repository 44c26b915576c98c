/*
 * Shows check-in records grouped by day. Each list item is one group, headed by a date built from
 * its first record's timestamp, with one child row per record added into a container. The
 * container is cleared and its child rows are inflated fresh on every getView, so a recycled item
 * never keeps the rows of another group. Records with a picture get a thumbnail and, on tap, open
 * a web detail screen through openCardDetail. setCardGroups only stores the groups, so the caller
 * must set them before the list asks for a count and must call notifyDataSetChanged itself.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.model.CheckInCardInfo;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.DateUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 
 * 描述: 打卡根据日期分组
 */
public class CheckInCardAdapter extends BaseAdapter {
	/**
	 * This context inflates rows, resolves strings and starts the detail activity, so it must be
	 * able to start activities.
	 */
	private Context context;
	private List<List<CheckInCardInfo>> cardGroups;
	private LayoutInflater inflater;

	public CheckInCardAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Opens the detail page at cardPicDetailUrl followed by the card id, with IS_NEED_SID set to
	 * false.
	 */
	private void openCardDetail(String cardId) {
		Intent intent = new Intent();
		intent.putExtra("URL", ServerUrls.cardPicDetailUrl + cardId);
		intent.putExtra("MIDDLE_TITLE", context.getString(R.string.checkin_details_title));
		intent.putExtra("IS_NEED_SID", false);
		intent.setClass(context, WebViewDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Type "1" gets the first label and the arrive icon. Type "2" gets the second label and keeps
	 * the leave icon. Any other value keeps the generic default label and the leave icon. The type
	 * must not be null, because switching on a null String throws NullPointerException.
	 */
	private void bindCardType(String type, TextView typeView, ImageView tipView) {
		String typeName = "打卡时间";
		int imageId = R.drawable.leave_icon;
		switch (type) {
		case "1":
			typeName = "入校时间";
			imageId = R.drawable.arrive_icon;
			break;
		case "2":
			typeName = "离校时间";
			break;
		default:
			break;
		}
		typeView.setText(typeName);
		tipView.setImageResource(imageId);
	}

	/**
	 * 
	 * 功能描述：获取打卡信息的列表
	 */
	public List<CheckInCardInfo> getCardGroup(int position) {
		// Returns null when DeviceUtils.isNotEmpty rejects the list. Otherwise it indexes
		// directly, so the position must be in range.
		if (DeviceUtils.isNotEmpty(cardGroups)) {
			return cardGroups.get(position);
		}
		return null;
	}

	/**
	 * 
	 * 功能描述：设置打卡信息
	 */
	public void setCardGroups(List<List<CheckInCardInfo>> cardGroups) {
		this.cardGroups = cardGroups;
	}

	@Override
	public int getCount() {
		return cardGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return cardGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		// Each group needs at least one record, because the header is built from record 0.
		List<CheckInCardInfo> cardInfos = getCardGroup(position);
		if (convertView == null) {
			holder = new CardViewHolder();
			convertView = inflater.inflate(R.layout.checkin_student_detail_item, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.checkin_date);
			holder.cardsContainer = (LinearLayout) convertView.findViewById(R.id.card_info_item_ll);
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}
		// The first record's CARDTIME is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and
		// reformatted as year, month and day followed by the full weekday name.
		String title = DateUtils.formatWithPattern(DateUtils.parseDate(cardInfos.get(0).CARDTIME,
				"yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日 EEEE");
		holder.dateView.setText(DeviceUtils.safeText(title));
		int count = cardInfos.size();
		// Clearing the container first stops a recycled item from adding this group's rows after
		// the previous group's rows.
		holder.cardsContainer.removeAllViews();
		for (int i = 0; i < count; i++) {
			final CheckInCardInfo info = cardInfos.get(i);
			RelativeLayout cardInfoView = (RelativeLayout) inflater.inflate(R.layout.checkin_student_card_detail_item,
					parent, false);
			View divider = cardInfoView.findViewById(R.id.divider);
			// The last row's divider is INVISIBLE rather than GONE, so the row keeps its height
			// while no line is drawn under it.
			if (i == count - 1) {
				divider.setVisibility(View.INVISIBLE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
			TextView timeView = (TextView) cardInfoView.findViewById(R.id.card_time);
			TextView nameView = (TextView) cardInfoView.findViewById(R.id.card_name);
			ImageView tipIcon = (ImageView) cardInfoView.findViewById(R.id.card_icon);
			ImageView detailIcon = (ImageView) cardInfoView.findViewById(R.id.img_checkin_info);
			ImageView arrowIcon = (ImageView) cardInfoView.findViewById(R.id.img_open_details);
			// Only the part after the first space is shown, so a CARDTIME that ends in "07:45:10"
			// shows "07:45:10". A value with no space is shown whole.
			if (info.CARDTIME.split(" ").length > 1) {
				timeView.setText(info.CARDTIME.split(" ")[1]);
			} else {
				timeView.setText(info.CARDTIME);
			}
			bindCardType(info.CARDTYPE, nameView, tipIcon);
			// Only records with a picture URL show the thumbnail and arrow and get a click
			// handler. Child rows are always fresh, so no row keeps another record's handler.
			if (!TextUtils.isEmpty(info.getPicUrl())) {
				detailIcon.setVisibility(View.VISIBLE);
				arrowIcon.setVisibility(View.VISIBLE);
				Glide.with(context)
						.load(info.getPicUrl())
						.placeholder(R.drawable.image_default)
						.error(R.drawable.image_default)
						.into(detailIcon);
				cardInfoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// info is the final record captured for this child row, so each row opens
						// its own card id.
						openCardDetail(info.getID());
					}
				});
			}
			holder.cardsContainer.addView(cardInfoView);
		}
		return convertView;
	}

	static class CardViewHolder {
		private TextView dateView;
		private LinearLayout cardsContainer;
	}

}
