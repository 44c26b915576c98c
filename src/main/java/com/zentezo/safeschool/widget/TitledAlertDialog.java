/*
 * Shows a 300dp-wide dialog with a title, a message and cancel and confirm buttons, and reports
 * the choice to a LifecycleCallback. Views are found and wired only in onCreate, so until the
 * dialog is shown setContent does nothing and the getters return null. Confirm dismisses and then
 * calls onStart; cancel dismisses and then calls onStop.
 */
package com.zentezo.safeschool.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.utils.DisplayUtils;

/**
 * 详细内容提示弹框
 *
 */
public class TitledAlertDialog extends AlertDialog implements View.OnClickListener {

	private Context context = null;
	private View contentView = null;
	private TextView contentText = null;
	private TextView titleText = null;
	private Button cancelButton = null;
	private Button confirmButton = null;
	private LifecycleCallback listener;

	public TitledAlertDialog(Context context, LifecycleCallback listener) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.common_titled_alert_view, null);
		this.listener = listener;
	}

	private void findViews() {
		contentText = (TextView) contentView.findViewById(R.id.content);
		cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
		confirmButton = (Button) contentView.findViewById(R.id.confirm_btn);
		titleText = (TextView) contentView.findViewById(R.id.title);
	}

	private void setListeners() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * Callers can restyle the buttons and title through these getters; setting a new click
	 * listener on a button replaces this dialog's own, so the callback is no longer called.
	 */
	public Button getConfirmButton() {
		return confirmButton;
	}

	public void setContent(String content) {
		if (null != contentText && null != content) {
			contentText.setText(content);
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
		// Views are matched by id, so the two buttons need distinct ids in
		// common_titled_alert_view.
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
		// dpToPx turns 300dp into pixels for the screen density before the value goes into the
		// window attributes.
		params.width = DisplayUtils.dpToPx(300.0F);
		getWindow().setAttributes(params);
		findViews();
		setListeners();
	}
}
