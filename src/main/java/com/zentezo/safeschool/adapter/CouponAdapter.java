/*
 * Lists coupons in one of two modes fixed at construction: the unreceived mode shows a get button
 * per coupon, and the received mode uses another row layout and background. getView builds the
 * value text from the coupon's value and a unit picked by preferential type, then the validity
 * span and the button's state. Button taps go by position to an optional listener set through
 * setOnCouponClickListener.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.CouponInfo;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context context;
	private List<CouponInfo> coupons = new ArrayList<CouponInfo>();
	// 默认为未领取
	private boolean received = false;
	private OnCouponClickListener listener;

	public CouponAdapter(Context context, List<CouponInfo> coupons) {
		this.context = context;
		this.coupons = coupons;
	}

	/**
	 * @param received
	 *            优惠券是否已领取
	 */
	public CouponAdapter(Context context, List<CouponInfo> coupons, boolean received) {
		this.context = context;
		this.coupons = coupons;
		this.received = received;
	}

	public void setOnCouponClickListener(OnCouponClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CouponInfo coupon = coupons.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a row is first inflated; received never changes after
			// construction, so recycled rows always have the layout of the adapter's mode.
			if (received) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_received, parent, false);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
			}
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.layout_right);
			holder.valueView = (TextView) convertView.findViewById(R.id.txt_value);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_coupon_name);
			holder.descView = (TextView) convertView.findViewById(R.id.txt_des);
			holder.timeView = (TextView) convertView.findViewById(R.id.txt_time);
			holder.getCouponView = (TextView) convertView.findViewById(R.id.txt_get_coupon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置背景
		if (received) {
			holder.rightLayout.setBackgroundResource(R.drawable.bg_coupon_home);
		}

		// 设置显示的文字
		String value = "";
		// Types other than 1, 2 or 3 leave the unit empty. For example, value 5 with type 2 shows
		// "5元", and with type 4 shows just "5".
		switch (coupon.getPreferentialType()) {
		case 1:
			// 天数
			value = "天";
			break;
		case 2:
			// 金额
			value = "元";
			break;
		case 3:
			// 几折
			value = "折";
			break;
		}

		holder.valueView.setText(coupon.getValue() + value);

		holder.nameView.setText(coupon.getCouponName());
		holder.descView.setText(coupon.getDescription());

		// 有效时间
		holder.timeView.setText(context.getString(R.string.effective_time,
				coupon.getEffectTime() + "至" + coupon.getInvalidTime()));

		// In received mode the button is hidden, but the isGet check below shows it again for
		// coupons already taken, so a taken coupon shows its gray button in either mode.
		holder.getCouponView.setVisibility(received ? View.GONE : View.VISIBLE);

		holder.getCouponView.setText(coupon.isGet() ? R.string.geted : R.string.get);
		holder.getCouponView.setBackgroundResource(coupon.isGet() ? R.drawable.corner_20dp_gray
				: R.drawable.corner_20dp_red);
		if (coupon.isGet()) {
			holder.getCouponView.setVisibility(View.VISIBLE);
		}
		// A fresh listener is set on each bind, so a recycled button reports the row's current
		// position rather than the position it was inflated for. Taps do nothing while no listener
		// is set.
		holder.getCouponView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 领取优惠券
				if (listener != null) {
					listener.onCouponClick(position);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		LinearLayout rightLayout;
		TextView valueView;
		TextView nameView;
		TextView descView;
		TextView timeView;
		TextView getCouponView;
	}

	/**
	 * Receives the list position of the coupon whose button was tapped; the caller maps it back to
	 * its own coupon list.
	 */
	public interface OnCouponClickListener {
		void onCouponClick(int position);
	}
}
