/*
 * Shows a 300dp-wide dialog holding a title, a list of choices and cancel and confirm buttons, and
 * reports the button taps to a LifecycleCallback. Views are found and wired only in onCreate, so
 * the getters return null and setAdapter does nothing until the dialog has been shown. Confirm
 * dismisses and calls onStart; cancel dismisses and calls onStop.
 */
package com.zentezo.safeschool.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.utils.DisplayUtils;

/**
 * 选择弹框
 *
 */
public class ChoiceAlertDialog extends AlertDialog implements View.OnClickListener {

	private Context context = null;
	private View contentView = null;
	private Button cancelButton = null;
	private Button confirmButton = null;
	private ListView choiceList = null;
	private TextView titleText = null;
	private LifecycleCallback listener;

	public ChoiceAlertDialog(Context context, LifecycleCallback listener) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.common_choice_alert_view, null);
		this.listener = listener;
	}

	private void findViews() {
		choiceList = (ListView) contentView.findViewById(R.id.choice_list);
		cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
		confirmButton = (Button) contentView.findViewById(R.id.confirm_btn);
		titleText = (TextView) contentView.findViewById(R.id.title);
	}

	private void setListeners() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * Callers can change the button's text or state after show(); replacing its click listener
	 * bypasses onClick and the callback.
	 */
	public Button getConfirmButton() {
		return confirmButton;
	}

	public void setAdapter(ListAdapter adapter) {
		// A null adapter is ignored, and so is a call made before onCreate, while choiceList is
		// still null.
		if (null != choiceList && null != adapter) {
			choiceList.setAdapter(adapter);
		}
	}

	public TextView getTitleText() {
		return titleText;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	@Override
	public void onClick(View view) {
		// Matches by view id, so the cancel and confirm buttons need distinct ids in the layout.
		if (view.getId() == cancelButton.getId()) {
			dismiss();
			listener.onStop();
		} else if (view.getId() == confirmButton.getId()) {
			dismiss();
			listener.onStart();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DisplayUtils.dpToPx(300.0F);
		getWindow().setAttributes(params);
		findViews();
		setListeners();
	}
}
