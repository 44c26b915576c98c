/*
 * Plays a live camera stream through the LCOpenSDK play window and adapts the layout to screen
 * rotation. onCreate reads the camera description from the media_info extra, binds the views and
 * wires the buttons. initPlayWindow then attaches the SDK window and fetches an access token from
 * the server. Once the token arrives, playback starts at once on wifi, or after a confirmation
 * dialog on other networks. startPlay always stops the current stream first; onPause stops
 * playback and onResume restarts it, but only once a token is held.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager.ResponseCallback;
import com.zentezo.safeschool.manager.LeChengTokenManager;
import com.zentezo.safeschool.model.BabyOnlineCameraInfo;
import com.zentezo.safeschool.model.LeChengTokenInfo;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.widget.TopBarView;
import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.http.HttpEntity;

public class MediaPlayerActivity extends BaseActivity implements OnClickListener
{
	/**
	 * The single SDK play window used for every start, stop and audio call on this screen.
	 */
	protected LCOpenSDK_PlayWindow playWindow = new LCOpenSDK_PlayWindow();
	
	protected LCOpenSDK_EventListener eventListener;

	private int mode = 1;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from SDK
	 * callbacks run on that thread.
	 */
	protected Handler handler = new Handler();

	/**
	 * Set by the listener when it starts audio, and checked by stopPlay so that audio is stopped
	 * only after it was started.
	 */
	private boolean audioPlaying = false;
	private boolean playing;
	
	private TopBarView topBar;
	
	private View zoomLayout;
	
	/**播放窗口**/
	private View playWindowView;
	
	/** 最大化或最小化图标 **/
	private ImageView expandIcon;
	/**播放窗口的控制条**/
	private View controlBar;

	// 设置标准清晰度
	private RadioButton subStreamButton;

	// 设置高清的清晰度
	private RadioButton mainStreamButton;

	private BabyOnlineCameraInfo cameraInfo;

	/**
	 * the type of a stream
	 */
	private int streamType;

	private String accessToken;
	// 屏幕的宽高
	private int displayWidth = 0;
	private int displayHeight = 0;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	private void initPlayWindow(){
		// The SDK window is hosted inside live_window_content and reports to PlayerEventListener.
		// The token fetch comes last because playback cannot start without a token.
		playWindow.initPlayWindow(this, (ViewGroup) findViewById(R.id.live_window_content), 0);
		eventListener = new PlayerEventListener();
		playWindow.setWindowListener(eventListener);
		playWindow.openTouchListener();
		
		fetchAccessToken();
	}
	
	/**
	 * Swaps the fullscreen flags and requests a new layout so the decor view applies the change;
	 * hideStatusBar does the reverse.
	 */
	private void showStatusBar() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().requestLayout();
	}

	private void hideStatusBar() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().getDecorView().requestLayout();
	}

	/**
	 * 获取视频播放的accessToken
	 */
	private void fetchAccessToken() {

		if (NetworkUtils.checkNetwork(this, true)) {

			HttpEntity entity = ApiRequestBuilder.buildEmptyEntity();
			LeChengTokenManager manager = new LeChengTokenManager(this,
					ServerUrls.apiHost, "lc_open_accesstoken.php");
			manager.setListener(new ResponseCallback<List<LeChengTokenInfo>>() {

				@Override
				public void onStart() {
					showLoading(getString(R.string.loading_data));
				}

				@Override
				public void onSuccess2(List<LeChengTokenInfo> response) {

					// Only the first token in the list is used. An empty list just hides the
					// loading indicator and nothing plays.
					if (response != null && response.size() > 0) {

						accessToken = response.get(0).accessToken;

						// Loading stays visible here; onPlayBegan or the listener's error paths
						// hide it later.
						checkNetworkAndPlay();

					} else if (response != null && response.size() == 0) {
						hideLoading();
					}
				}

				@Override
				public void onFailure2(String errorMsg) {
					hideLoading();
				}

				@Override
				public void onCancel() {
					hideLoading();
				}
			});
			manager.postEntity(entity);
		}
	}

	// 非wifi网络时先提示，如果是wifi,则直接播放
	private void checkNetworkAndPlay() {

		String networkType = DeviceUtils.getNetworkType(this);

		// Only the exact string wifi from DeviceUtils plays at once. Any other network asks first,
		// and cancelling the dialog closes the screen.
		if ("wifi".equals(networkType)) {
			startPlay(streamType);
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.gps_play_info))
					.setPositiveButton(R.string.gps_play_goon,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.dismiss();
									startPlay(streamType);

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									finish();
								}
							});
			builder.show();
		}
	}

	@Override
	protected void initViews()
	{
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(R.string.baby_online_title);
		controlBar = findViewById(R.id.stream_mode_switch_bar);
		
		playWindowView = findViewById(R.id.live_window);
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		// Portrait sizing keeps a 16:9 box as wide as the screen. With a 1080-pixel width, the
		// height is 1080*9/16 = 607 after integer division.
		playWindowView.getLayoutParams().width = displayWidth;
		playWindowView.getLayoutParams().height = displayWidth*9/16;

		zoomLayout = findViewById(R.id.zoom_in_ll);
		expandIcon = (ImageView) findViewById(R.id.expand_view_iv);

		expandIcon.setBackgroundResource(R.drawable.view_expand_icon);

		subStreamButton = (RadioButton) findViewById(R.id.stream_sub_btn);
		mainStreamButton = (RadioButton) findViewById(R.id.stream_main_btn);
	}

	@Override
	protected void loadData() {

		topBar.getLeftBtn().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		
		zoomLayout.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles between fixed portrait and sensor landscape;
						// onConfigurationChanged then resizes the views.
						if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						}else{
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					}
				});
		
		subStreamButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Tapping the quality already selected does nothing. Otherwise the switching
					// text is shown and playback restarts on the new stream; onPlayBegan or an
					// error callback hides the text again.
					if (streamType != 1) {
						showLoading("正在切换");
						streamType = 1;
						startPlay(streamType);
					}
				} catch (Exception e) {
					Logger.error("SSYSSY", e.toString());
					e.printStackTrace();
				}
			}
		});

		mainStreamButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (streamType != 0) {
						showLoading("正在切换");
						streamType = 0;
						startPlay(streamType);
					}
				} catch (Exception e) {
					Logger.error("SSYSSY", e.toString());
					e.printStackTrace();
				}
			}
		});

	}

	public void startPlay(int streamType){
		stopPlay();
		// Deletes the dump file that onStreamCallback appends to, so each start writes a fresh
		// file.
		new File(Environment.getExternalStorageDirectory(), "streamCallback.ts").delete();
		// The video URL is passed as both the second and third argument, together with the
		// camera's channel id and the chosen stream type.
		playWindow.playRtspReal(accessToken, cameraInfo.getVideoUrl(),
				cameraInfo.getVideoUrl(), cameraInfo.channelId, streamType);
	}
	
	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		int paramsOrientation = MediaPlayerActivity.this.getRequestedOrientation();
		// The screen counts as landscape if either the new configuration or the requested
		// orientation says so. In that case the top bar and status bar are hidden, and the stored
		// portrait width and height are swapped so the player fills the rotated screen.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE
				|| paramsOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// 去掉信息栏
			Logger.info("SSYSSY", "onConfigurationChanged-----LANDSCAPE");
			expandIcon.setBackgroundResource(R.drawable.view_zoom_out_icon);
			hideStatusBar();
			topBar.setVisibility(View.GONE);
			playWindowView.getLayoutParams().width = displayHeight;
			playWindowView.getLayoutParams().height = displayWidth;

		} else {
			Logger.info("SSYSSY", "onConfigurationChanged-----PORTRAIT");
			expandIcon.setBackgroundResource(R.drawable.view_expand_icon);
			// 显示信息栏
			showStatusBar();
			topBar.setVisibility(View.VISIBLE);
			playWindowView.getLayoutParams().width = displayWidth;
			playWindowView.getLayoutParams().height = displayWidth*9/16;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.media_player_live);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		LCOpenSDK_Api.setHost("openapi.lechange.cn:443");

		cameraInfo = (BabyOnlineCameraInfo) getIntent()
				.getSerializableExtra("media_info");

		initViews();
		loadData();
		initPlayWindow();
	}

	@Override
	public void onPause() {
		super.onPause();

		// 页面离开时停止直播
		stopPlay();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// accessToken is null until the token request succeeds. So the first onResume after
		// onCreate does nothing, and the token callback starts playback instead.
		if (accessToken != null) {
			startPlay(streamType);
		}
	}
	
	/**
	 * 退出直播监听
	 */
	public void stopPlay() {

		if (audioPlaying) {

			stopAudio();
			audioPlaying = false;
		}

		// The SDK stream is stopped every time, even when nothing is playing.
		playWindow.stopRtspReal();
		playing = false;
	}

	/**
	 * 播放音频
	 */
	public boolean startAudio() {
		// Only a return code of 1 from the SDK counts as success; stopAudio applies the same rule.
		int ret = playWindow.playAudio();

		if (ret == 1) {
			return true;
		}

		return false;
	}

	/**
	 * 停止音频
	 */
	public boolean stopAudio() {
		int ret = playWindow.stopAudio();

		if (ret == 1) {
			return true;
		}

		return false;
	}
	
	class PlayerEventListener extends LCOpenSDK_EventListener {

		/**
		 * 播放窗口返回的消息
		 */
		@Override
		public void onPlayerResult(int playWindowId, String result,
				final int errorCode) {

			// Error code 99 stops playback and hides loading, posted through the handler so the
			// work runs on the main thread.
			if (errorCode == 99) {

				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopPlay();
							hideLoading();
						}
					});
				}
			} else {

				// Any other callback starts audio and sets audioPlaying whatever startAudio
				// returns, so the next stopPlay also stops audio. Results 0, 1, 3 or 7 then stop
				// playback as well.
				startAudio();
				audioPlaying = true;

				if (result.equals("0")
						|| result.equals("1")
						|| result.equals("3")
						|| result.equals("7")) {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopPlay();
								hideLoading();
							}
						});
					}
				}

			}
		}

		/**
		 * 播放开始
		 */
		@Override
		public void onPlayBegan(int playWindowId) {

			hideLoading();
			playing = true;
		}

		/**
		 * 播放过程中调用透传接口返回数据
		 */
		@Override
		public void onStreamCallback(int playWindowId, byte[] data, int length) {
			Logger.debug("XXT", "LCOpenSDK_EventListener::onStreamCallback-size : "
					+ length);

			// Each chunk opens the file in append mode and closes it in finally, so data builds up
			// across callbacks until startPlay deletes the file. Write errors are only printed.
			try {
				String filePath = Environment.getExternalStorageDirectory()
						.getPath();
				filePath = filePath + "/" + "streamCallback.ts";
				FileOutputStream fileStream = new FileOutputStream(filePath,
						true);
				try {
					fileStream.write(data);
				} finally {
					fileStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 云台滑动开始,可不覆写
		 */
		@Override
		public boolean onSlipBegin(int windowID, Direction direction,
				float startX, float startY) {
			return true;
		}

		/**
		 * 云台滑动中，若要控制PTZ转动则实现此方法
		 */
		@Override
		public void onSlipping(int windowID, Direction direction,
				float distanceX, float distanceY, float velocityX,
				float velocityY) {
		}

		/**
		 * 云台滑动结束，可不覆写
		 */
		@Override
		public void onSlipEnd(int windowID, Direction direction,
				float velocityX, float velocityY) {

		}

		/**
		 * 单指双击，切换控制条的显示
		 */
		@Override
		public void onWindowDBClick(int windowID, float velocityX,
				float velocityY) {
			// Toggles the quality bar between visible and gone; a bar that is INVISIBLE is left
			// unchanged.
			switch(controlBar.getVisibility()){
			case View.VISIBLE:
				controlBar.setVisibility(View.GONE);
				
				break;
			case View.GONE:
				controlBar.setVisibility(View.VISIBLE);
				break;
			}
		}

		/**
		 * 长按开始，可不覆写
		 */
		@Override
		public void onWindowLongPressBegin(int windowID, Direction direction,
				float velocityX, float velocityY) {

		}

		/**
		 * 长按结束，可不覆写
		 */
		@Override
		public void onWindowLongPressEnd(int windowID) {

		}

		/**
		 * 双指放大，可不覆写
		 */
		@Override
		public void onZooming(int windowID, float currSpan) {
		}

		@Override
		public void onZoomEnd(int arg0, ZoomType arg1) {

		}
	}
}
