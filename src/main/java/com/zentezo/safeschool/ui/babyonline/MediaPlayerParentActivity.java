/*
 * Hosts the live camera viewer. It checks the user's order status, loads the school's camera list,
 * fetches and caches a playback token, and plays the selected camera's RTSP stream in an SDK play
 * window. Startup runs initViews, then loadData to attach listeners, then initData; initData
 * either queries order status (role value 2 or below without an ordered_success extra) or loads
 * cameras directly, and order status 1 or 3 in turn triggers the camera list load. Playback goes
 * from a grid tap or the play button through checkAndPlay (open hours and online checks), then
 * playWithNetworkCheck (confirmation when not on wifi), then playCamera, which needs accessToken
 * and currentCamera to be set first. PlayWindowListener relays SDK events onto the main thread
 * through handler, timeoutHandler stops playback when the server-granted duration ends, and onStop
 * saves the last camera so refreshCameraList can reselect it.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.BabyOnlineCameraAdapter;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.config.StoragePaths;
import com.zentezo.safeschool.manager.BabyOnlineCameraListManager;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.CameraDeviceManager;
import com.zentezo.safeschool.manager.LeChengTokenManager;
import com.zentezo.safeschool.manager.OrderStatusManager;
import com.zentezo.safeschool.manager.RawStringManager;
import com.zentezo.safeschool.manager.RawStringManager2;
import com.zentezo.safeschool.model.BabyOnlineCameraInfo;
import com.zentezo.safeschool.model.BabyOnlineCameraListInfo;
import com.zentezo.safeschool.model.LeChengTokenInfo;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.model.UserOrderStatusInfo;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.PngUtils;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.CommonAlertDialog;
import com.zentezo.safeschool.widget.ImageDialog;
import com.bumptech.glide.Glide;
import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.obnolio.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, whose showLoading, hideLoading, toast and photo-picker helpers are used
 * throughout; initViews and loadData are overrides that onCreate calls explicitly.
 */
public class MediaPlayerParentActivity extends BaseActivity {

	private RelativeLayout noAuthTipLayout; // 需要订购
	private RelativeLayout freeTipLayout;
	private TextView setCoverText;
	private GridView cameraGrid;
	private BabyOnlineCameraAdapter cameraAdapter;
	private RelativeLayout navigationLayout;
	private ImageView backImage;
	private ImageView timeConfigImage; // 时间配置
	private ImageView screenshotImage; // 截图
	private ImageView playImage; // 播放
	private ImageView backgroundImage;
	private TextView cameraNameText;
	private Button orderButton; // 订购
	private Button freeTrialButton; // 免费体验
	private Button tipButton; // 需要订购的提示
	private TextView tipEndDateText; // 免费试用 TextView结束日期
	private TextView tipExpireText;
	private View cameraOpenTimeLayout; // 摄像头开放时间线条
	private TextView cameraOpenTimeText;// 摄像头开放时间
	private TextView tipText;
	protected LCOpenSDK_EventListener eventListener;
	private ImageDialog screenshotDialog; // 截图後dialog
	private RadioButton streamMainButton;
	private RadioButton streamSubButton;
	private View zoomInLayout;
	private View streamModeSwitchBar; // 码率切换工具栏
	private View liveWindow; // 视频Layout
	private ImageView expandImage;
	private TextView cameraTitleText;
	protected LCOpenSDK_PlayWindow playWindow = new LCOpenSDK_PlayWindow();
	private BabyOnlineCameraInfo currentCamera; // 当前的摄像头
	private int windowMode = 1;
	protected Handler handler = new Handler();
	/**
	 * Set true in playCamera as soon as playback is requested, before the SDK reports onPlayBegan;
	 * it gates zooming, panning, screenshots, fullscreen toggling and the SDK stop call.
	 */
	private boolean isPlaying; // 是否正在看視頻
	private boolean isAudioOnFlag = false;
	/**
	 * Both values are measured once in initViews. onConfigurationChanged swaps them for landscape
	 * rather than measuring again.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int orientation = Configuration.ORIENTATION_PORTRAIT; // 横梯屏切换
	private int streamType = 1; // 1: Sub 0: Main
	/**
	 * Read from preferences by needsTokenRefresh and replaced by loadAccessToken; playCamera will
	 * not play while it is null.
	 */
	private String accessToken; // 乐橙 token
	private UserEntity currentUser; // 目前的登入帳戶
	private GlobalContext globalContext; // The Global context object.
	/**
	 * loadCameraList replaces this with the server's list object, so code must read the field each
	 * time rather than keep an older reference; currentIndex indexes into it.
	 */
	private List<BabyOnlineCameraInfo> cameraList = new ArrayList<BabyOnlineCameraInfo>();
	private String screenshotPath; // 图片路径
	private String schoolId;
	private String cityId;
	/**
	 * Open-hour bounds come from the server as digit strings. formatTime reads their first four
	 * characters as HHmm, and updateOpenHours compares them as strings against the current HHmmss
	 * time.
	 */
	private String amStart;
	private String amEnd;
	private String pmStart;
	private String pmEnd;
	private CommonAlertDialog trialDialog = null;
	/**
	 * Set from order status 1, or true after a successful trial request; loadCameraList uses it to
	 * decide whether freeTipLayout is shown.
	 */
	private boolean hasOrder = false;
	/**
	 * Chooses which dialog the free-trial button opens: a trial request when true, a link to the
	 * order screen when false.
	 */
	private boolean freeTrialAvailable = true; // 是否能試用/立即訂購
	/**
	 * Starts true, so playback is allowed until updateOpenHours runs, and that only happens for
	 * users with role value 2 or below.
	 */
	private boolean inOpenHours = true;
	/**
	 * Set when the list was built from the cameras intent extra; the play button then checks the
	 * first entry instead of currentCamera.
	 */
	private boolean fromCameraList = false;
	/**
	 * Cleared once the cameras extra has been turned into a list, so a later pass through that
	 * branch of initData returns early.
	 */
	private boolean firstLoad = true;
	/**
	 * Unchanged when an offline camera is tapped, so it keeps pointing at the last playable
	 * selection.
	 */
	private int currentIndex = 0; // 当前播放摄像头列表序号
	/**
	 * Seconds of viewing granted by the server in authorizeCamera; this value times 1000 becomes
	 * the timeout delay.
	 */
	private long effectiveDuration = 0;
	/**
	 * Trial length as text from the order-status response, filled into the trial prompt strings.
	 */
	private String freeDays = "0";
	private List<Object> pendingItems = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView; FLAG_KEEP_SCREEN_ON keeps the display on while video plays.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_media_player_parent);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The logged-in user is read once here and used later without a null check, so a user must
		// already exist when this activity starts.
		globalContext = GlobalContext.getInstance();
		currentUser = globalContext.getUserEntity();
		// Points the SDK's API calls at its service host before any play window is created.
		LCOpenSDK_Api.setHost("openapi.lechange.cn:443");
		// The order matters: loadData attaches listeners to the views found in initViews, and
		// initData needs cameraGrid before it sets the adapter and starts network loads.
		initViews();
		loadData();
		initData();
	}

	@Override
	protected void initViews() {
		noAuthTipLayout = (RelativeLayout) findViewById(R.id.no_auth_tip);
		cameraGrid = (GridView) findViewById(R.id.cameras_gv);
		// Admins get a two-column grid, other users one column; the time-config button below is
		// shown to admins only.
		cameraGrid.setNumColumns(currentUser.isAdmin() ? 2 : 1);
		orderButton = (Button) findViewById(R.id.order_btn);
		freeTrialButton = (Button) findViewById(R.id.get_free_trial_btn);
		// Stays unclickable until loadOrderStatus receives a response.
		freeTrialButton.setClickable(false);
		tipButton = (Button) findViewById(R.id.tip_btn);
		tipEndDateText = (TextView) findViewById(R.id.tip_text4);
		tipExpireText = (TextView) findViewById(R.id.tip_text1);
		freeTipLayout = (RelativeLayout) findViewById(R.id.free_tip_rl);
		cameraOpenTimeText = (TextView) findViewById(R.id.camera_open_time_tv);
		cameraOpenTimeLayout = findViewById(R.id.camera_open_time_rl);
		streamModeSwitchBar = findViewById(R.id.stream_mode_switch_bar);
		liveWindow = findViewById(R.id.live_window);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// 根据屏幕宽度，设置预览框宽高比 16：9
		ViewGroup.LayoutParams params = liveWindow.getLayoutParams();
		// For example, a 1080-pixel-wide screen gives a height of 1080 * 9 / 16 = 607 with integer
		// division.
		params.width = screenWidth;
		params.height = params.width * 9 / 16;

		zoomInLayout = findViewById(R.id.zoom_in_ll);
		expandImage = (ImageView) findViewById(R.id.expand_view_iv);
		expandImage.setBackgroundResource(R.drawable.view_expand_icon);
		streamSubButton = (RadioButton) findViewById(R.id.stream_sub_btn);
		streamMainButton = (RadioButton) findViewById(R.id.stream_main_btn);
		setCoverText = (TextView) findViewById(R.id.txt_set_cover);
		tipText = (TextView) findViewById(R.id.tip_tv);
		cameraTitleText = (TextView) findViewById(R.id.txt_camera_title);

		navigationLayout = (RelativeLayout) findViewById(R.id.layout_navigation);
		backImage = (ImageView) findViewById(R.id.img_back);
		timeConfigImage = (ImageView) findViewById(R.id.img_time_config);
		timeConfigImage.setVisibility(currentUser.isAdmin() ? View.VISIBLE : View.GONE);
		screenshotImage = (ImageView) findViewById(R.id.img_screenshot);
		playImage = (ImageView) findViewById(R.id.img_play);
		backgroundImage = (ImageView) findViewById(R.id.image_background);
		cameraNameText = (TextView) findViewById(R.id.tv_camera_name);

	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		super.onKeyPressed(keyCode, event);
	}

	/**
	 * Starts RTSP playback of camera in the given stream mode (1 sub, 0 main, as in streamType).
	 * Without a token it only starts a token request and returns, so play must be triggered again
	 * after loadAccessToken finishes.
	 */
	public void playCamera(BabyOnlineCameraInfo camera, int streamMode) {
		if (accessToken == null) {
			loadAccessToken();
			return;
		}
		// The play window is attached to the layout and given its listener only on the first call;
		// later calls reuse it.
		if (playWindow.getWindowListener() == null) {
			playWindow.initPlayWindow(MediaPlayerParentActivity.this, (ViewGroup) findViewById(R.id.live_window_content), 0);
			eventListener = new PlayWindowListener();
			playWindow.setWindowListener(eventListener);
			playWindow.openTouchListener();
		}
		showLoading(getString(R.string.loading_data));
		// Any current stream is stopped first, so switching cameras or stream modes does not leave
		// two sessions open.
		stopStream(); // 关闭映像画面
		// onStreamCallback appends to this file, so it is deleted before each new stream and
		// starts empty.
		new File(Environment.getExternalStorageDirectory(), "streamCallback.ts").delete();
		playWindow.playRtspReal(accessToken, camera.getVideoUrl(), camera.getVideoUrl(), camera.channelId, streamMode); // 播放

		// Users with role value 2 or below also ask the server for viewing authorization, which
		// may stop the stream or schedule the timeout.
		if (currentUser.getuserRole() <= 2) {
			authorizeCamera(camera.getCameraId());
		}
		// Marked as playing right after the request, before onPlayBegan, so stopStream calls
		// stopRtspReal even if the stream never actually started.
		isPlaying = true;
	}

	/**
	 * Wires all click handlers and loads nothing itself; it relies on initViews having found every
	 * view it touches.
	 */
	@Override
	protected void loadData() {
		// 返回-切换全屏
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In landscape the back icon first returns to portrait. Only in portrait does it
				// shut down the shared executor and close the activity.
				if (MediaPlayerParentActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					com.umeng.analytics.MobclickAgent.onEvent(MediaPlayerParentActivity.this, "event_player_back");
					MediaPlayerParentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					if (CameraDeviceManager.executor != null) {
						Logger.info("LeChangeManager sExecutor shutdown----");
						CameraDeviceManager.executor.shutdown();
					}
					MediaPlayerParentActivity.this.finish();
					MediaPlayerParentActivity.this.overridePendingTransition(0, R.anim.roll_down);
				}
			}
		});

		// 切換全屏
		expandImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fullscreen toggling is ignored until playback has been requested; the resulting
				// orientation change is handled in onConfigurationChanged.
				if (isPlaying) {
					if (MediaPlayerParentActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						com.umeng.analytics.MobclickAgent.onEvent(MediaPlayerParentActivity.this, "event_player_switch");
						MediaPlayerParentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else {
						com.umeng.analytics.MobclickAgent.onEvent(MediaPlayerParentActivity.this, "event_player_switch_portrait");
						MediaPlayerParentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			}
		});

		cameraGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				com.umeng.analytics.MobclickAgent.onEvent(MediaPlayerParentActivity.this, "event_player_switch");
				// Tapping the current cell does nothing. For an offline camera the selection is
				// left as it was, and checkAndPlay only shows the offline toast.
				if (currentIndex != position) {
					if (cameraList.get(position).getOnLine()) {
						cameraNameText.setText(String.valueOf(cameraList.get(position).getCameraName()));
						cameraList.get(currentIndex).setPlaying(false);
						currentIndex = position;
						currentCamera = cameraList.get(position);
						cameraList.get(position).setPlaying(true);
						cameraAdapter.setCameras(cameraList, false);
					}
					checkAndPlay(cameraList.get(position));
					// Shows the current camera's cover behind the play icon; after a tap on an
					// offline camera this reloads the previous camera's cover.
					Glide.with(MediaPlayerParentActivity.this).load(currentCamera.getImageUrl()).placeholder(R.drawable.live).into(backgroundImage);
				}
			}
		});

		// 时间配置
		timeConfigImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Request code 36 ties the result back to onActivityResult, which stores the
				// edited hours.
				Intent intent = new Intent(MediaPlayerParentActivity.this, BabyOnlineCamConfigActivity.class);
				intent.putExtra("amStartTime", amStart);
				intent.putExtra("amEndTime", amEnd);
				intent.putExtra("pmStartTime", pmStart);
				intent.putExtra("pmEndTime", pmEnd);
				startActivityForResult(intent, 36);
			}
		});

		// 立即订购
		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(MediaPlayerParentActivity.this, "event_camera_order");
				Intent intent = new Intent(MediaPlayerParentActivity.this, BabyOnlineOrderNewActivity.class);
				startActivity(intent);
			}
		});

		// 立即订购tip按钮
		tipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(MediaPlayerParentActivity.this, "event_player_order");
				Intent intent = new Intent(MediaPlayerParentActivity.this, BabyOnlineOrderNewActivity.class);
				startActivity(intent);
			}
		});

		// 马上体验
		freeTrialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(MediaPlayerParentActivity.this, "event_camera_free");
				// freeTrialAvailable picks the dialog: a trial request while a trial is still
				// allowed, otherwise a prompt that leads to the order screen.
				if (freeTrialAvailable) {
					// A dialog already on screen is not stacked with a second one.
					if (trialDialog == null || !trialDialog.isShowing()) {
						trialDialog = DialogHelper.showConfirmDialog(MediaPlayerParentActivity.this, "立即体验",
								getString(R.string.free_trial_tip, freeDays), "提示", false, new LifecycleCallback() {
									@Override
									public void onStart() {
										if (NetworkUtils.checkNetwork(MediaPlayerParentActivity.this, true)) {
											// On confirm, the trial request is sent only when the
											// network check passes.
											requestProbation();
										}
									}

									@Override
									public void onStop() {
									}
								});
					}
				} else {
					if (trialDialog == null || !trialDialog.isShowing()) {
						trialDialog = DialogHelper.showConfirmDialog(MediaPlayerParentActivity.this, "立即订购",
								getString(R.string.free_trial_expired), "提示", false, new LifecycleCallback() {
									@Override
									public void onStart() {
										if (NetworkUtils.checkNetwork(MediaPlayerParentActivity.this, true)) {
											Intent intent = new Intent(MediaPlayerParentActivity.this, BabyOnlineOrderNewActivity.class);
											startActivity(intent);
										}
									}

									@Override
									public void onStop() {
									}
								});
					}
				}
			}
		});

		// 截图
		screenshotImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(MediaPlayerParentActivity.this, "event_player_capture");
				takeScreenshot();
			}
		});

		// 设置封面
		setCoverText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSinglePhotoPicker();
			}
		});

		// 播放
		playImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(MediaPlayerParentActivity.this, "event_player_play");
				// For lists built from URLs the first entry is checked; otherwise a missing
				// currentCamera shows a toast instead of playing.
				if (fromCameraList) {
					checkAndPlay(cameraList.get(0));
				} else if (currentCamera == null) {
					showCustomToast(R.string.no_camera_info);
				} else {
					checkAndPlay(currentCamera);
				}
			}
		});

		// 码率子摄像头
		streamSubButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Only an actual change of mode restarts playback; tapping the mode already
					// selected does nothing.
					if (streamType != 1) {
						showLoading("正在切换");
						streamType = 1;
						// Exceptions from the restart, such as a null currentCamera, are logged
						// instead of crashing the click handler.
						playCamera(currentCamera, streamType);
					}
				} catch (Exception e) {
					Logger.error("SSYSSY", e.toString());
					e.printStackTrace();
				}
			}
		});

		// 码率主摄像头
		streamMainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Same as the sub-stream button, but for mode 0.
					if (streamType != 0) {
						showLoading("正在切换");
						streamType = 0;
						playCamera(currentCamera, streamType);
					}
				} catch (Exception e) {
					Logger.error("SSYSSY", e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	/** 判斷是否在開放時間內，並視情況播放 */
	private void checkAndPlay(BabyOnlineCameraInfo camera) {
		// Hides the loading indicator first, since each branch below ends in a toast, a dialog, or
		// a play call that shows its own loading.
		hideLoading();
		// The camera argument is only checked for being online; the stream actually played is
		// currentCamera, which playWithNetworkCheck uses.
		if (inOpenHours) {
			if (camera.getOnLine()) {
				playWithNetworkCheck();
			} else {
				showCustomToast(R.string.camera_offline_info);
			}
		} else {
			showCustomToast(R.string.cameras_offline_tip);
		}
	}

	@Override
	protected void onPhotoPicked(String photoPath) {
		super.onPhotoPicked(photoPath);
		Logger.info("photoPath---" + photoPath);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the time-config screen's result is handled, and a RESULT_OK result must carry the
		// four time extras. inOpenHours is not recomputed here; that waits until loadCameraList
		// runs again.
		if (requestCode == 36 && resultCode == RESULT_OK) { // 开放时间已保存
			amStart = data.getStringExtra("amStartTime");
			amEnd = data.getStringExtra("amEndTime");
			pmStart = data.getStringExtra("pmStartTime");
			pmEnd = data.getStringExtra("pmEndTime");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		int screenOrientation = MediaPlayerParentActivity.this.getRequestedOrientation();
		// Landscape is detected either from the new configuration or from a fixed landscape
		// request.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Logger.info("SSYSSY", "onConfigurationChanged-----LANDSCAPE");
			expandImage.setBackgroundResource(R.drawable.view_zoom_out_icon);
			enterFullscreen();
			freeTipLayout.setVisibility(View.GONE); // 全屏时自动影藏免费试用提示
			cameraOpenTimeLayout.setVisibility(View.GONE);

			ViewGroup.LayoutParams params = liveWindow.getLayoutParams();
			// screenWidth and screenHeight were measured in portrait, so swapping them fills the
			// landscape screen; for example, 1080x1920 becomes 1920 wide and 1080 high.
			params.width = screenHeight;
			params.height = screenWidth;

			// Toolbars hide 5000 ms after entering landscape; onControlClick brings them back on a
			// tap.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					streamModeSwitchBar.setVisibility(View.GONE); // 进入全屏模式，自动隐藏工具条
					navigationLayout.setVisibility(View.GONE);
				}
			}, 5000);
		} else {
			Logger.info("SSYSSY", "onConfigurationChanged-----PORTRAIT");
			expandImage.setBackgroundResource(R.drawable.view_expand_icon);
			exitFullscreen(); // 竖屏时退出全屏
			navigationLayout.setVisibility(View.VISIBLE);

			// The trial tip and open hours reappear only for role values of 2 or below, and the
			// trial tip only while a trial is still available.
			if (currentUser.getuserRole() <= 2) {
				if (freeTrialAvailable) {
					freeTipLayout.setVisibility(View.VISIBLE);
				}
				cameraOpenTimeLayout.setVisibility(View.VISIBLE);
			}

			ViewGroup.LayoutParams params = liveWindow.getLayoutParams();
			params.width = screenWidth;
			// Returns to 16:9 based on the portrait width, as in initViews.
			params.height = screenWidth * 9 / 16;
		}
	}

	/**
	 * Returns true only when the SDK call returns 1.
	 */
	public boolean stopAudio() {
		return playWindow.stopAudio() == 1 ? true : false;
	}

	/** 退出全屏：显示状态栏 */
	private void exitFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().requestLayout();
	}

	/** 进入全屏：隐藏状态栏 */
	private void enterFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().getDecorView().requestLayout();
	}

	/**
	 * Resets playback state: audio off, RTSP stopped if playing, and the cover and play icon shown
	 * again. It can be called when nothing is playing, in which case the SDK stop call is skipped.
	 */
	public void stopStream() {
		if (isAudioOnFlag) {
			stopAudio();
			isAudioOnFlag = false;
		}
		if (isPlaying) {
			playWindow.stopRtspReal(); // 关闭播放
		}
		isPlaying = false;
		backgroundImage.setVisibility(View.VISIBLE);
		playImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Saves a frame to a JPEG with a random name in the image cache directory and opens it in a
	 * dialog, passing the admin flag to that dialog.
	 */
	private void takeScreenshot() {
		if (!isPlaying) {
			showCustomToast(R.string.camera_cant_screenshot);
			return;
		}
		screenshotPath = StoragePaths.imageCacheDir + UUID.randomUUID().toString() + ".jpg";
		// The SDK reports success with 1; any other value shows the error toast and no dialog.
		if (playWindow.snapShot(screenshotPath) == 1) {
			screenshotDialog = new ImageDialog(this, screenshotPath, currentUser.isAdmin());
			screenshotDialog.setListener(new ImageDialog.OnSetCoverListener() {
				@Override
				public void onSetCover() {
					// Reads the file at screenshotPath, so a later screenshot replaces what a
					// still-open dialog would upload.
					uploadCoverPicture();
				}
			});
			screenshotDialog.show();
		} else {
			showCustomToast(R.string.camera_screenshot_error);
		}
	}

	/** 用户判断wifi情况进行播放 */
	private void playWithNetworkCheck() {
		// 检测是否是移动网络
		if (!"wifi".equals(DeviceUtils.getNetworkType(MediaPlayerParentActivity.this))) {
			new AlertDialog.Builder(MediaPlayerParentActivity.this).setMessage(MediaPlayerParentActivity.this.getString(R.string.gps_play_info))
					.setPositiveButton(R.string.gps_play_goon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							playCamera(currentCamera, streamType);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else {
			playCamera(MediaPlayerParentActivity.this.currentCamera, streamType);
		}
	}

	/** 更换封面 */
	private void uploadCoverPicture() {
		// Reads back the screenshot saved by takeScreenshot, re-encodes it as PNG bytes and posts
		// them as multipart to updateCameraPage for the camera at currentIndex.
		Bitmap bitmap = BitmapFactory.decodeFile(screenshotPath);
		byte[] bytes = PngUtils.toPngBytes(bitmap, true);
		AjaxParams params = ApiRequestBuilder.buildImageUploadParams(currentUser.getSchoolId(), cameraList.get(currentIndex).getCameraId(), bytes);
		RawStringManager manager = new RawStringManager(this, ServerUrls.safeSchoolApiUrl, "updateCameraPage");
		manager.setListener(new BaseHttpManager.ResponseCallback() {
			@Override
			public void onSuccess2(Object data) {
				handleResponse((String) data);
			}

			public void handleResponse(String response) {
				hideLoading();
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						// Success requires a status field whose integer value is 1. A non-integer
						// status throws JSONException, which is only printed.
						if (object.has("status") && "1".equals("" + object.getInt("status"))) {
							// set camera cover success
							showCustomToast(R.string.set_cover_success);

							if (screenshotDialog != null && screenshotDialog.isShowing()) {
								screenshotDialog.dismiss();
							}
						} else {
							// For other statuses the server's errorMsg is shown if present, and
							// the dialog stays open.
							String errorMsg = object.optString("errorMsg");
							if (!TextUtils.isEmpty(errorMsg)) {
								showCustomToastText(errorMsg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStart() {
				showLoading(getString(R.string.update_device_tip));
			}

			@Override
			public void onFailure2(String message) {
				showCustomToastText(message);
				hideLoading();
			}

			@Override
			public void onCancel() {
				hideLoading();
			}
		});
		manager.postMultiPart(params);
	}

	/**
	 * Chooses the startup path. The loading indicator shown here is hidden by the first response
	 * that arrives, or by the cameras-extra branch.
	 */
	private void initData() {
		showLoading(getString(R.string.loading_data));
		// As a side effect, this also loads accessToken from preferences, so a cached token that
		// is still fresh is ready for playCamera.
		if (needsTokenRefresh()) {
			loadAccessToken();
		}
		cameraAdapter = new BabyOnlineCameraAdapter(this, cameraList, currentUser.isAdmin());
		cameraGrid.setAdapter(cameraAdapter);

		boolean orderSucces = getIntent().getBooleanExtra("ordered_success", false);
		// 角色值不大于2且未收到订购成功时，先查询订购状态；否则直接加载摄像头列表
		if (currentUser.getuserRole() <= 2 && !orderSucces) {
			loadOrderStatus(); // 获取是否订购
		} else {
			liveWindow.setVisibility(View.VISIBLE);
			cameraTitleText.setVisibility(View.VISIBLE);
			inOpenHours = true;
			// Role value 4 may receive a ready list of stream URLs in the cameras extra, which
			// skips the server list.
			if (currentUser.getuserRole() == 4) {
				noAuthTipLayout.setVisibility(View.GONE);
				Intent intent = getIntent();
				if (intent != null && intent.hasExtra("cameras")) {
					hideLoading();
					cameraList.clear();
					fromCameraList = true;
					timeConfigImage.setVisibility(View.GONE);
					// 如果已经load过摄像头列表就不再load了
					if (!firstLoad) {
						return;
					}
					List<String> camerasStr = intent.getStringArrayListExtra("cameras");
					// An empty URL list falls through to the toast and then to loadCameraList.
					if (camerasStr.size() > 0) {
						currentIndex = 0;
						for (String url : camerasStr) {
							// Entries built from URLs carry only a video URL; no name, channel or
							// cover is set.
							BabyOnlineCameraInfo camera = new BabyOnlineCameraInfo();
							camera.setVideoUrl(url);
							cameraList.add(camera);
						}
						currentCamera = cameraList.get(0);
						cameraAdapter.setCameras(cameraList, true);
						cameraGrid.setVisibility(View.VISIBLE);
						firstLoad = false;
						return;
					}
					cameraTitleText.setVisibility(View.GONE);
					showCustomToast(R.string.no_camera_info);
				}
			}
			// Reached by any role that skipped the order check, except role 4 with a non-empty
			// cameras extra.
			loadCameraList();
		}
	}

	/** 從服務器端獲得摄像头授权列表 */
	private void loadCameraList() {
		// Shows the video area, then posts a signed getCameraInfo request. The school comes from
		// the schoolId extra, or the user's own school if that is missing.
		liveWindow.setVisibility(View.VISIBLE);
		cameraTitleText.setVisibility(View.VISIBLE);
		if (NetworkUtils.checkNetwork(this, true)) {
			schoolId = getIntent().getStringExtra("schoolId");
			schoolId = (schoolId != null) ? schoolId : currentUser.getSchoolId();
			cityId = getIntent().getStringExtra("cityId");
			// Cleared before the request so stale entries are gone; on success the whole list is
			// replaced.
			cameraList.clear();
			HttpEntity entity = ApiRequestBuilder.buildSignedVersionEntity(globalContext.getTicket(), currentUser.getUserId() + "", //
					currentUser.getuserRole(), schoolId, cityId, DeviceUtils.getDeviceId(MediaPlayerParentActivity.this));
			BabyOnlineCameraListManager manager = new BabyOnlineCameraListManager(this, ServerUrls.safeSchoolApiUrl, "getCameraInfo");
			manager.setListener(new BaseHttpManager.ResponseCallback<List<BabyOnlineCameraListInfo>>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess2(List<BabyOnlineCameraListInfo> result) {
					hideLoading();
					if (result != null && result.size() > 0) {
						BabyOnlineCameraListInfo obj = result.get(0);
						// Only the first result entry is used, and a null dataList becomes an
						// empty list.
						cameraList = obj.dataList != null ? obj.dataList : new ArrayList<BabyOnlineCameraInfo>();
						amStart = obj.am_start;
						amEnd = obj.am_end;
						pmStart = obj.pm_start;
						pmEnd = obj.pm_end;

						try {
							if (currentUser.getuserRole() <= 2) {
								String timeInfo = "视频开放时段:上午 " + formatTime(amStart) + "-" + formatTime(amEnd) + ",下午 " + formatTime(pmStart) + "-"
										+ formatTime(pmEnd);
								SpannableString sp = new SpannableString(timeInfo);
								// For example, with hours 0800, 1130, 1400 and 1700 the text reads
								// 上午 08:00-11:30,下午 14:00-17:00. The prefix is 10 characters long,
								// so 10 to 21 covers the 11-character morning range, and 25 to the
								// end covers the afternoon range after the 4-character separator.
								sp.setSpan(new ForegroundColorSpan(0xff3795ff), 10, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								sp.setSpan(new ForegroundColorSpan(0xff3795ff), 25, timeInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								cameraOpenTimeText.setText(sp);
								cameraOpenTimeLayout.setVisibility(View.VISIBLE);
								// Any exception while formatting, such as an hour string shorter
								// than four characters, is printed and leaves inOpenHours
								// unchanged.
								updateOpenHours(amStart, amEnd, pmStart, pmEnd);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						noAuthTipLayout.setVisibility(View.GONE);
						cameraGrid.setVisibility(View.VISIBLE);
						if (cameraList != null && cameraList.size() > 0) {
							cameraAdapter.setCameras(cameraList, false);
							refreshCameraList();

							// hasOrder shows the trial tip. Otherwise the global renew flag reuses
							// the same tip area with renewal text, and failing both the tip is
							// hidden.
							if (hasOrder) {
								freeTipLayout.setVisibility(View.VISIBLE);
							} else if (GlobalContext.renewRequired) { // 续费
								tipButton.setText(R.string.renew_order);
								tipExpireText.setText(R.string.order_expire_tip);
								freeTipLayout.setVisibility(View.VISIBLE);
							} else {
								freeTipLayout.setVisibility(View.GONE);
							}

						} else {
							showCustomToast(R.string.no_camera_info);
							cameraTitleText.setVisibility(View.GONE);
						}
					} else if (result != null && result.size() == 0) {
						showCustomToast(R.string.no_camera_info);
						cameraTitleText.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure2(String message) {
					hideLoading();
					showCustomToastText(message);
				}

				@Override
				public void onCancel() {
					hideLoading();
				}
			});
			manager.postEntity(entity);
		}
	}

	/** gather the camera list and reset to the camera adapter. */
	private void refreshCameraList() {
		// Expects currentIndex to still be within the new list.
		if (cameraList.size() > 0) {
			currentCamera = cameraList.get(currentIndex);
		}
		boolean hasLastId = false;
		for (int i = 0; i < cameraList.size(); i++) {
			// The saved key is video URL plus channel id, written in onStop; the first match
			// becomes current and shows its cover.
			if ((cameraList.get(i).getVideoUrl() + cameraList.get(i).getChannelId()).equals(PreferenceStore.getInstance().getCameraLastId())) {
				currentCamera = cameraList.get(i);
				currentIndex = i;
				cameraList.get(currentIndex).setPlaying(true);
				loadCoverImage();
				hasLastId = true;
				break;
			}
		}
		// With no match, the first entry is flagged as playing while currentCamera stays at
		// currentIndex from above. Callers reach this only with a non-empty list, which get(0)
		// requires.
		if (!hasLastId) {
			cameraList.get(0).setPlaying(true);
		}
		cameraAdapter.setCameras(cameraList, false);
	}

	/** 從服務器端獲得乐橙云摄像头授权 token */
	private void loadAccessToken() {
		// Nothing is played when the token arrives; the next play request uses it.
		if (NetworkUtils.checkNetwork(this, true)) {
			HttpEntity entity = ApiRequestBuilder.buildEmptyEntity();
			LeChengTokenManager manager = new LeChengTokenManager(this, "http://api.video-service.example", "lc_open_accesstoken.php");
			manager.setListener(new BaseHttpManager.ResponseCallback<List<LeChengTokenInfo>>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess2(List<LeChengTokenInfo> result) {
					if (result != null && result.size() > 0) {
						Logger.info("getToken received");
						// The token is cached together with its fetch time, which
						// needsTokenRefresh uses for the 24-hour age check; the adapter also
						// receives it and is redrawn.
						accessToken = result.get(0).accessToken;
						cameraAdapter.setSearchKeyword(accessToken);
						cameraAdapter.notifyDataSetChanged();
						PreferenceStore.getInstance().setCameraTokenTime(System.currentTimeMillis());
						PreferenceStore.getInstance().setCameraToken(accessToken);
					}
				}

				@Override
				public void onFailure2(String message) {
					showCustomToastText(message);
				}

				@Override
				public void onCancel() {
				}
			});
			manager.postEntity(entity);
		}
	}

	/** 向服務器申請摄像头播放授權，並按有效時長設置超時提示 */
	private void authorizeCamera(String cameraId) {
		if (NetworkUtils.checkNetwork(this, true)) {
			HttpEntity entity = ApiRequestBuilder.buildCameraSignedEntity(globalContext.getTicket(), currentUser.getUserId() + "", //
					currentUser.getSchoolId(), currentUser.getuserRole() + "", cameraId);
			RawStringManager2 manager = new RawStringManager2(this, ServerUrls.safeSchoolApiUrl, "cameraAuthorize");
			manager.setListener(new BaseHttpManager.ResponseCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess2(Object result) {
					handleResponse((String) result);
				}

				public void handleResponse(String response) {
					Logger.debug(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("status") && "1".equalsIgnoreCase("" + jsonObject.getInt("status"))) {
							if (jsonObject.has("data")) {
								String data = jsonObject.getString("data");
								JSONArray mJsonArray = new JSONArray(data);
								// Only the first element of the data array is read.
								JSONObject mJsonObject = mJsonArray.getJSONObject(0);
								// effective_duration is in seconds; for example, 600 schedules the
								// timeout message 600000 ms later. A missing field gives 0, so the
								// timeout fires right away.
								effectiveDuration = mJsonObject.optLong("effective_duration");
								timeoutHandler.sendEmptyMessageDelayed(1, effectiveDuration * 1000);
							}
						} else if ("0".equalsIgnoreCase("" + jsonObject.getInt("status"))) {
							hideLoading();
							stopStream();
							showCustomToastText(jsonObject.optString("errorMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						hideLoading();
					}
				}

				@Override
				public void onFailure2(String message) {
					showCustomToastText(message);
				}

				@Override
				public void onCancel() {
				}
			});
			manager.postEntity(entity);
		}
	}

	/** 從服務器端查看用户订购状态 */
	private void loadOrderStatus() {
		if (NetworkUtils.checkNetwork(this, true)) {
			HttpEntity entity = ApiRequestBuilder.buildUserKeyEntity(globalContext.getTicket(), //
					currentUser.getUserId() + "");
			OrderStatusManager manager = new OrderStatusManager(this, ServerUrls.safeSchoolApiUrl, "getUserBizInfo");
			manager.setListener(new BaseHttpManager.ResponseCallback<List<UserOrderStatusInfo>>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess2(List<UserOrderStatusInfo> result) {
					if (result != null && result.size() > 0) {

						// Entries are applied in turn, so fields set by a later entry win. Status
						// 1 or 3 loads cameras, 0 offers a trial, 2 marks the trial expired, and 4
						// disables the trial button.
						for (UserOrderStatusInfo obj : result) {
							tipEndDateText.setText(obj.endDate);
							freeTrialButton.setClickable(true);
							int status = obj.status;

							// Only status 1 counts as an order for the trial tip that
							// loadCameraList shows.
							hasOrder = status == 1;
							freeDays = obj.freeDays;
							if (status == 1 //
									|| status == 3) {
								noAuthTipLayout.setVisibility(View.GONE);
								loadCameraList(); // 加载摄像头列表
								freeTrialAvailable = false;
								continue;
							}
							if (status == 0) { // 马上体验
								hideLoading();
								noAuthTipLayout.setVisibility(View.VISIBLE);
								tipText.setText(getString(R.string.first_week_free_tip, freeDays));
								freeTrialButton.setBackgroundResource(R.drawable.round_bg_rect_white);
								freeTrialButton.setTextColor(getResources().getColor(R.color.black_light));
								freeTrialAvailable = true;
							} else if (status == 2) { // 试用过期
								hideLoading();
								noAuthTipLayout.setVisibility(View.VISIBLE);
								tipText.setText(getString(R.string.first_week_free_tip, freeDays));
								freeTrialButton.setBackgroundResource(R.drawable.round_rect_grey2_disable);
								freeTrialButton.setClickable(false);
								// Returning here ends the whole callback, so later entries are
								// skipped while the dialog is open.
								if (trialDialog != null && trialDialog.isShowing())
									return;
								trialDialog = DialogHelper.showConfirmDialog(MediaPlayerParentActivity.this, "立即订购", getString(R.string.free_trial_expired),
										"提示", false, new LifecycleCallback() {
											@Override
											public void onStart() {
												if (NetworkUtils.checkNetwork(MediaPlayerParentActivity.this, true)) {
													Intent intent = new Intent(MediaPlayerParentActivity.this, BabyOnlineOrderNewActivity.class);
													startActivity(intent);
												}
											}

											@Override
											public void onStop() {
											}
										});
								freeTrialButton.setTextColor(getResources().getColor(R.color.gray_6b6b6b));
								freeTrialAvailable = false;
							} else if (status == 4) {
								hideLoading();
								noAuthTipLayout.setVisibility(View.VISIBLE);
								tipText.setText(getString(R.string.first_week_free_tip, freeDays));
								freeTrialButton.setBackgroundResource(R.drawable.round_rect_grey2_disable);
								freeTrialButton.setTextColor(getResources().getColor(R.color.gray_6b6b6b));
								freeTrialAvailable = false;
							}
						}
					}
				}

				@Override
				public void onFailure2(String message) {
					hideLoading();
					showCustomToastText(message);
				}

				@Override
				public void onCancel() {
					hideLoading();
				}
			});
			manager.postEntity(entity);
		}
	}

	/** 从服务器申请免费体验 */
	private void requestProbation() {
		if (NetworkUtils.checkNetwork(this, true)) {
			HttpEntity entity = ApiRequestBuilder.buildUserKeyEntity(globalContext.getTicket(), //
					currentUser.getUserId() + "");
			OrderStatusManager manager = new OrderStatusManager(this, ServerUrls.safeSchoolApiUrl, "probation");
			manager.setListener(new BaseHttpManager.ResponseCallback<List<UserOrderStatusInfo>>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess2(List<UserOrderStatusInfo> result) {
					// The response body is not inspected; on success loadOrderStatus runs again so
					// the new status drives the screen.
					hasOrder = true;
					loadOrderStatus();
				}

				@Override
				public void onFailure2(String message) {
					showCustomToastText(message);
				}

				@Override
				public void onCancel() {
				}
			});
			manager.postEntity(entity);
		}
	}

	private boolean needsTokenRefresh() {
		// Side effect: accessToken takes the stored value even when it turns out to be stale.
		accessToken = PreferenceStore.getInstance().getCameraToken();
		boolean refreshToken = TextUtils.isEmpty(accessToken);
		if (!refreshToken) { // token 大于24小时过期，也需要重新获取
			long time = PreferenceStore.getInstance().getCameraTokenTime();
			long currentTime = System.currentTimeMillis();
			long diff = currentTime - time;
			// A refresh is needed when no token is stored or when it is older than 24 * 60 * 60 *
			// 1000 = 86400000 ms.
			refreshToken = diff > 24 * 60 * 60 * 1000;
		}
		return refreshToken;
	}

	/** 加载封面图标 */
	private void loadCoverImage() {
		if (currentCamera == null) {
			return;
		}
		// Loads through the application context and falls back to the default image on load
		// failure.
		Glide.with(GlobalContext.getInstance()).load(currentCamera.getImageUrl()) //
				.placeholder(R.drawable.live).error(R.drawable.live) //
				.into(backgroundImage); // 加载封面
		cameraNameText.setText(String.valueOf(currentCamera.getCameraName()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Returning from an order flow with ordered_success reloads the camera list directly,
		// without a new order check.
		if (intent.getBooleanExtra("ordered_success", false)) {
			loadCameraList();
		}
	}

	private String formatTime(String time) {
		// Turns the first four characters into HH:MM, so 0830 becomes 08:30; any characters after
		// the fourth are dropped, and shorter input throws.
		return time.substring(0, 2) + ":" + time.substring(2, 4);
	}

	private void updateOpenHours(String am_start, String am_end, String pm_start, String pm_end) {
		Date date = new Date();
		String nowTime = DateUtils.formatWithPattern(date, "HHmmss");
		// Plain string comparison with strict bounds. For example, now 093000 comes after 0800 and
		// before 1130, so it is open; a current time equal to a bound string counts as closed.
		if ((nowTime.compareTo(am_end) < 0 && nowTime.compareTo(am_start) > 0) //
				|| (nowTime.compareTo(pm_end) < 0 && nowTime.compareTo(pm_start) > 0)) {
			inOpenHours = true;
		} else {
			inOpenHours = false;
		}
	}

	/**
	 * SDK callbacks for the play window. Gestures zoom and pan the picture while playing, and
	 * results that need UI work are posted to handler.
	 */
	class PlayWindowListener extends LCOpenSDK_EventListener {

		@Override
		public void onZoomEnd(int i, ZoomType zoomType) {
		}

		@Override
		public void onZooming(int i, float v) {
			if (playWindow != null && isPlaying) {
				playWindow.doScale(v);
			}
		}

		@Override
		public void onWindowDBClick(int i, float v, float v1) {

		}

		@Override
		public boolean onSlipBegin(int i, Direction direction, float v, float v1) {
			return true;
		}

		@Override
		public void onSlipping(int i, Direction direction, float v, float v1, float v2, float v3) {
			if (playWindow != null && isPlaying) {
				playWindow.doTranslate(v2, v3);
			}
		}

		@Override
		public void onSlipEnd(int i, Direction direction, float v, float v1) {
		}

		@Override
		public void onWindowLongPressBegin(int i, Direction direction, float v, float v1) {

		}

		@Override
		public void onWindowLongPressEnd(int i) {

		}

		@Override
		public void onPlayerResult(int windowId, String resultCode, int status) {
			// Status 99 and the listed result codes count as playback failures: the stream stops,
			// a toast appears, and a new token is requested for the next try.
			if (status == 99) {
				if (handler != null) {
					// UI work goes through handler, which was created with the activity on the
					// main thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							hideLoading();
							stopStream();
							showCustomToast(R.string.camera_play_error);

							loadAccessToken(); // 重新获取Token值
						}
					});
				}
			} else if (resultCode.equals("0") || resultCode.equals("7") || resultCode.equals("3") || resultCode.equals("1")) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							stopStream();
							showCustomToast(R.string.camera_play_error);

							loadAccessToken(); // 重新获取Token值
						}
					});
				}
			}
		}

		@Override
		public void onPlayBegan(int windowId) {
			// Once frames begin, the cover image and play icon are hidden.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						playImage.setVisibility(View.GONE);
						backgroundImage.setVisibility(View.GONE);
					}
				});
			}
		}

		@Override
		public void onControlClick(int i, float v, float v1) {
			// A tap toggles the stream-mode bar and the navigation bar together; INVISIBLE matches
			// neither case and is left as it is.
			switch (streamModeSwitchBar.getVisibility()) {
			case View.VISIBLE:
				streamModeSwitchBar.setVisibility(View.GONE);
				navigationLayout.setVisibility(View.GONE);
				break;

			case View.GONE:
				streamModeSwitchBar.setVisibility(View.VISIBLE);
				navigationLayout.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void onStreamCallback(int i, byte[] bytes, int i1) {
			// Each callback's bytes are appended to streamCallback.ts in external storage;
			// playCamera deletes that file before each new stream.
			Logger.debug("XXT", "LCOpenSDK_EventListener::onStreamCallback-size : " + i1);
			try {
				// 创建文件名（包含路径）
				String filePath = Environment.getExternalStorageDirectory().getPath() + "/streamCallback.ts";

				// 创建输出流
				FileOutputStream outputStream = new FileOutputStream(filePath, true);

				// The output stream is closed in finally, even if the write fails.
				try {
					// 写入帧数据
					outputStream.write(bytes);
				} finally {
					// 关闭文件
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.info("onRestart------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the current camera's key so refreshCameraList can reselect it on a later load.
		if (currentCamera != null) {
			PreferenceStore.getInstance().setCameraLastId(currentCamera.getVideoUrl() + currentCamera.getChannelId());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops playback and removes any pending timeout message, so a stale
		// timeout does not show later.
		stopStream();
		if (timeoutHandler != null) {
			timeoutHandler.removeMessages(1);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back works like the back icon: landscape goes to portrait, portrait closes with the
		// roll-down animation; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MediaPlayerParentActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				MediaPlayerParentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@SuppressLint("HandlerLeak")
	Handler timeoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MediaPlayerParentActivity.this);
				AlertDialog msgDialog = builder.setTitle(MediaPlayerParentActivity.this.getString(R.string.tip)).setMessage(getString(R.string.camera_timeout))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
				msgDialog.setCanceledOnTouchOutside(false);
				hideLoading();
				stopStream();
			}
			super.handleMessage(msg);
		}
	};
}
