/*
 * Builds one of the app's dialog widgets, shows it, then fills in its message, title, button text
 * or seconds and returns it; each callback passed in goes straight to the dialog's constructor.
 * The loading dialog is only created, with touches outside it not cancelling it, so the caller
 * must show it, while the progress dialog is created and shown in one framework call.
 */
package com.zentezo.safeschool.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.callback.StageCallback;
import com.zentezo.safeschool.widget.AudioDialog;
import com.zentezo.safeschool.widget.CommonAlertDialog;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.zentezo.safeschool.widget.WarningAlertDialog;
import com.zentezo.safeschool.widget.dialog.LoadingDialog;

/**
 * 常用对话框。确认回调 onStart，取消回调 onStop。
 */
public class DialogHelper {

	/**
	 * 显示提示框，singleButton 时只有确认按钮
	 */
	public static TitledAlertDialog showMessageDialog(Context context, boolean singleButton, String confirmText,
			String message, String title, LifecycleCallback callback) {
		TitledAlertDialog dialog = new TitledAlertDialog(context, callback);
		// A Dialog runs onCreate on its first show(), so the setters below come after it; moving
		// them earlier may reach views that don't exist yet.
		dialog.show();
		dialog.setContent(message);
		dialog.getTitleText().setText(title);
		dialog.getConfirmButton().setText(confirmText);
		if (singleButton) {
			dialog.getCancelButton().setVisibility(View.GONE);
		}
		return dialog;
	}

	/**
	 * 显示确认框，singleButton 时只有确认按钮
	 */
	public static CommonAlertDialog showConfirmDialog(Context context, String confirmText, String message, String title,
			boolean singleButton, LifecycleCallback callback) {
		CommonAlertDialog dialog = new CommonAlertDialog(context, callback);
		dialog.show();
		dialog.setContent(message);
		dialog.setTitle(title);
		dialog.setConfirmText(confirmText);
		if (singleButton) {
			dialog.hideCancelButton();
		}
		return dialog;
	}

	public static WarningAlertDialog showWarningAlertDialog(Context context, LifecycleCallback callback) {
		WarningAlertDialog dialog = new WarningAlertDialog(context, callback);
		dialog.show();
		return dialog;
	}

	/**
	 * 语音试听框，显示录音时长（秒）
	 */
	public static AudioDialog showCountDialog(Context context, int duration, StageCallback callback) {
		AudioDialog dialog = new AudioDialog(context, callback);
		dialog.show();
		// Only the number is set, so a duration of 12 shows as "12".
		dialog.setSecondsText(String.valueOf(duration));
		return dialog;
	}

	public static Dialog createLoadingDialog(Context context, String message) {
		LoadingDialog dialog = new LoadingDialog(context, message);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Context context, String title, String message) {
		return ProgressDialog.show(context, title, message);
	}
}
