/*
 * Shows a 260dp-wide dialog for previewing a recorded voice clip, with cancel and send buttons and
 * a tappable audio area whose taps go to a StageCallback. The constructor only inflates the
 * layout, and the views are looked up and wired in onCreate, so setSecondsText, startPlayAnimation
 * and stopPlayAnimation work only after the dialog has been shown. Cancel and send both stop the
 * animation and dismiss before calling onCancel or onConfirm. A tap on the audio area calls
 * onPause and leaves the dialog open.
 */
package com.zentezo.safeschool.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.StageCallback;
import com.zentezo.safeschool.utils.DisplayUtils;

/**
 * 语音试听dialog
 *
 */
public class AudioDialog extends AlertDialog implements View.OnClickListener {

	private Context context = null;
	private View contentView = null;
	private TextView secondText = null;
	private TextView cancelText = null;
	private TextView sendText = null;
	private AudioImageView audioImage = null;
	private RelativeLayout audioLayout = null;
	private StageCallback listener;

	public AudioDialog(Context context, StageCallback listener) {
		super(context);
		this.context = context;
		// Inflated with no parent, so the root's layout_ attributes are not applied; the window
		// width is set in onCreate instead.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.bg_dialog_audition, null);
		this.listener = listener;
	}

	private void findViews() {
		secondText = (TextView) contentView.findViewById(R.id.tv_content);
		cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
		sendText = (TextView) contentView.findViewById(R.id.tv_send);
		audioLayout = (RelativeLayout) contentView.findViewById(R.id.rl_audio);
		audioImage = (AudioImageView) contentView.findViewById(R.id.aiv_audio);
	}

	private void setListeners() {
		cancelText.setOnClickListener(this);
		sendText.setOnClickListener(this);
		audioLayout.setOnClickListener(this);
	}

	/**
	 * 开始播放动画
	 */
	public void startPlayAnimation() {
		audioImage.startPlayingAnim();
	}

	/**
	 * 设置时长
	 */
	public void setSecondsText(String seconds) {
		// Before onCreate secondText is still null, so a call made then is dropped rather than
		// stored for later.
		if (null != secondText && null != seconds) {
			secondText
					.setText(context.getString(R.string.chat_audio_second, seconds));
		}
	}

	/**
	 * 停止播放动画
	 */
	public void stopPlayAnimation() {
		audioImage.stopPlayingAnim();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == cancelText.getId()) {
			stopPlayAnimation();
			dismiss();
			listener.onCancel();
		} else if (view.getId() == sendText.getId()) {
			stopPlayAnimation();
			dismiss();
			listener.onConfirm();
		} else if (view.getId() == audioLayout.getId()) {
			listener.onPause();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// dpToPx converts 260dp to pixels for the current screen density before the value is
		// written to the window attributes.
		params.width = DisplayUtils.dpToPx(260.0F);
		getWindow().setAttributes(params);
		findViews();
		setListeners();
	}
}
