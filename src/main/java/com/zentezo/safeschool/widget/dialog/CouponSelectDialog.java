/*
 * Shows a bottom-anchored dialog listing coupons and reports the tapped row's position to the
 * listener passed in. The constructor inflates the layout, and onCreate sets it as content and
 * sizes the window to half the screen height. Only then are the list adapter and close button
 * wired, so those views exist only after the dialog is first created.
 */
package com.zentezo.safeschool.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.CouponAdapter;
import com.zentezo.safeschool.model.CouponInfo;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectDialog extends Dialog implements View.OnClickListener {
	private Context context = null;
	private View contentView = null;
	private List<CouponInfo> coupons = new ArrayList<CouponInfo>();
	private ListView couponList;
	private CouponAdapter adapter;
	private ImageView closeButton;
	private OnCouponSelectListener listener;

	public CouponSelectDialog(Context context, List<CouponInfo> coupons, OnCouponSelectListener listener) {
		super(context, R.style.bottom_dialog);
		this.context = context;
		// The list is stored as passed, and the adapter is built on that same reference.
		this.coupons = coupons;
		this.listener = listener;
		contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_bottom, null);
	}

	private void initViews(){
		closeButton = (ImageView) contentView.findViewById(R.id.img_close);
		couponList = (ListView) contentView.findViewById(R.id.listview_coupon);
		adapter = new CouponAdapter(context, coupons);
		couponList.setAdapter(adapter);
		adapter.setOnCouponClickListener(new CouponAdapter.OnCouponClickListener() {
			@Override
			public void onCouponClick(int position) {
				// Passes the adapter position straight through, so it indexes the same coupons
				// list; the listener must not be null, since it is called directly.
				listener.onCouponSelected(position);
			}
		});
	}

	private void bindListeners(){
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.img_close:
				dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Height is half the screen in pixels, for example 1920 gives 960; alpha 0.9 makes the
		// whole window slightly see-through.
		params.height = (int) (dm.heightPixels * 0.5);
		params.alpha = 0.9f;
		window.setAttributes(params);
		initViews();
		bindListeners();
	}

	public interface OnCouponSelectListener{
		void onCouponSelected(int position);
	}
}
