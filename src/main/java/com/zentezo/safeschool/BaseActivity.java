/*
 * Base activity for the app's screens. onCreate caches the global context, the current user,
 * screen metrics and the photo pick mode, registers a connectivity receiver, and installs the
 * warning push listener and the IM kicked-out listener; onDestroy closes the dialogs and
 * unregisters the receiver. Subclasses supply initViews and loadData and may override
 * getPhotoMode, putSaveState, onPhotoPicked and onPhotosSelected. onActivityResult sends request
 * codes 7 to 9 through a camera or gallery to system-crop flow that ends with PNG bytes in
 * GlobalContext.cropImageBytes, and codes 100 to 104 through the in-app picker, save and clip
 * screens. Incoming warnings go to showWarning, and a kicked-out status opens a dialog whose
 * confirm action logs out.
 */
package com.zentezo.safeschool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.callback.WarningCallback;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.ReportWarningManager;
import com.zentezo.safeschool.model.TopicListManager;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.model.WarningInfo;
import com.zentezo.safeschool.photo.PhotoBucketsActivity;
import com.zentezo.safeschool.photo.PhotoClipActivity;
import com.zentezo.safeschool.photo.PhotoManager;
import com.zentezo.safeschool.photo.PhotoSaveActivity;
import com.zentezo.safeschool.photo.SelectedPhotoStore;
import com.zentezo.safeschool.ui.jxhd.notification.ShortcutMessageStore;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.ui.more.MoreFragment;
import com.zentezo.safeschool.ui.warning.WarningReportSuccessActivity;
import com.zentezo.safeschool.utils.BitmapUtils;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.ImageUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkChangeReceiver;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.OutputPathStore;
import com.zentezo.safeschool.utils.PngUtils;
import com.zentezo.safeschool.utils.UriUtils;
import com.zentezo.safeschool.utils.codec.DesCipher;
import com.zentezo.safeschool.widget.WarningInfoDialog;
import com.zentezo.safeschool.widget.dialog.LoadingDialog;
import com.obnolio.imsdk.IMManager;
import com.obnolio.imsdk.callback.CompleteCallback;
import com.obnolio.imsdk.callback.DoneCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpEntity;

/**
 * 基类
 */
public abstract class BaseActivity extends FragmentActivity  {

	/**
	 * Kicked-out dialog. While it is non-null, showKickedDialog will not build another one; only
	 * dismissConfirmDialog clears it.
	 */
	private AlertDialog confirmDialog;
	protected Context context;

	public static ProgressDialog progressDialog;
	/**
	 * Bundle key under which onSaveInstanceState stores the savedState map.
	 */
	protected final String saveMapKey = "saveMapKey";
	/**
	 * Chooses what happens after a photo is chosen on results 101 and 104: 1 hands the path to
	 * onPhotoPicked, 2 opens PhotoClipActivity (request 103), 3 opens PhotoSaveActivity (request
	 * 102). onCreate replaces it with getPhotoMode().
	 */
	protected int pickMode = 1;
	private NetworkChangeReceiver networkReceiver;
	/**
	 * Filled from the default display's metrics in onCreate; the values are not valid before that.
	 */
	public float density;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Filled by putSaveState and written into the outgoing bundle by onSaveInstanceState.
	 */
	private HashMap<String, Object> savedState = new HashMap<String, Object>();
	protected UserEntity currentUser;
	public GlobalContext globalContext;
	public LoadingDialog loadingDialog;
	/**
	 * Kept so that repeated warnings update the dialog that is already showing instead of stacking
	 * new ones.
	 */
	private WarningInfoDialog warningDialog;

	/**
	 * Three cases. First warning on a live activity: build a dialog bound to this activity. A
	 * dialog is already showing: replace its content. Otherwise (the dialog exists but is hidden,
	 * or the activity is finishing): build a new one with MoreFragment.instance as the first
	 * argument. The failure count is reset in every case.
	 */
	public void showWarning(WarningInfo warningInfo) {
		
		if (warningDialog == null && !isFinishing()) {
			warningDialog = new WarningInfoDialog(this, this, warningInfo);
			warningDialog.show();
		} else if (warningDialog != null && warningDialog.isShowing()) {
			warningDialog.updateWarning(warningInfo);
			
		} else {
			warningDialog = new WarningInfoDialog(MoreFragment.instance, this, warningInfo);
			warningDialog.show();
		}
		
		ShortcutMessageStore.getInstance().failedCount = 0;// 收到警报之后清除失败次数
	}
	/**
	 * Registered with GlobalContext in both onCreate and onResume, so the activity that resumed
	 * most recently has registered its own listener.
	 */
	WarningCallback warningListener = new WarningCallback() {
		@Override
		public void onWarning(WarningInfo warningInfo) {
			showWarning(warningInfo);
		}

	};
	/**
	 * initViews and loadData are never called from this class; each subclass decides when to run
	 * them.
	 */
	protected abstract void initViews();
	protected abstract void loadData() throws Throwable ;
	/**
	 * 开启activity
	 * @param clazz
	 */
	public void startActivityWithAnim(Class<?> clazz) {
		startActivityOf(clazz, null);
		// The transition is overridden right after startActivity so that it applies to that
		// launch: the new screen slides in from the right while the current one stays in place.
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	public void startActivityOf(Class<?> clazz, Bundle extras) {
		Intent intent = new Intent();

		intent.setClass(this, clazz);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	} 
	/**
	 * Shares one loadingDialog with showBlockingLoading and only updates the message on reuse. It
	 * does not change cancelability, so a dialog made non-cancelable by showBlockingLoading stays
	 * that way until hideLoading discards it.
	 */
	public void showLoading(String message) {

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, message);
		}
		loadingDialog.setMessage(message);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	/**
	 * Called from onSaveInstanceState. The default stores the current user under "user"; overrides
	 * can add more entries.
	 */
	protected void putSaveState(HashMap<String, Object> savedState) {
		savedState.put("user", currentUser);
	}


	//退出登录
	protected void logout(boolean isPrompt) {
		// Clears the kicked-out flag that showKickedDialog set, wipes the local topic tables and
		// the session, and shows a toast (success text when isPrompt is true, otherwise a re-login
		// prompt). It then opens LoginActivity and finishes this screen.
		GlobalContext.kickedOut = false;
		Logger.log("IMDCC", "logout confirm.");
		TopicListManager.getInstance(context).deleteAllTable();
		globalContext.resetSession();

		int textId = isPrompt ? R.string.tip_logout_success : R.string.pls_login_again;
		showCustomToast(textId);

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);

		startActivity(intent);

		finish();
	}
	/**
	 * 当图片被选中时回调
	 * @param paths
	 */ 
	protected void onPhotosSelected(String[] paths) {}
	/**
	 * 当图片被选中并处理后回调
	 * @param OutputPath
	 */ 
	protected void onPhotoPicked(String OutputPath) {}
	/**
	 * 确认点击位置在某个组件区域,x,y为左上角为原点测量
	 * @param x
	 * @param y
	 * @param view
	 * @return
	 */
	public boolean isPointInView(int x,int y, View view) {
		// Expects x and y in screen coordinates. The drawing rect's size is shifted to the view's
		// on-screen position: with no scroll, a 50x30 view at screen (100,200) gives frame
		// (100,200)-(150,230), so the point (120,210) is inside.
		Rect frame = new Rect();
		view.getDrawingRect(frame);
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		frame.left = location[0];
		frame.top = location[1];
		frame.right = frame.right + location[0];
		frame.bottom = frame.bottom + location[1];
		return frame.contains(x, y);
	}
	public void showToast(String msg) {
		// Null or empty messages are ignored, so no blank toast appears.
		if(!TextUtils.isEmpty(msg)){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	public void showToastRes(int strRes) {
		Toast.makeText(this, getString(strRes), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 阻塞加载,背景不能点击
	 * @param loginMsg
	 */
	public void showBlockingLoading(String loginMsg) {

		// Same shared dialog as showLoading, but setCancelable(false) means Back cannot close it;
		// only hideLoading or onDestroy does.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, loginMsg);
		}
		loadingDialog.setMessage(loginMsg);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	protected void openPhotoPicker(int maxSelectableCount) {
		// Clears earlier selections first. The result comes back as request 100, and the common
		// tail of onActivityResult passes its "photo_paths" to onPhotosSelected.
		clearPhotoCache();
		Intent intent = new Intent(this, PhotoBucketsActivity.class);
		intent.putExtra("current_selected", maxSelectableCount);
		startActivityForResult(intent, 100);
	}
	protected void startUpAnalytics() {
		// IM数据上报回调
		registerImSuccessListener();
		
		//友盟统计
		MobclickAgent.onKillProcess(this);
	}

	/**
	 * Clears the same background flag that onPause sets.
	 */
	public void markForeground() {
		GlobalContext.appBackground = false;

	}

	/**
	 * Centred toast that uses the common_toast layout; showCustomToastText below is the same but
	 * takes literal text.
	 */
	public void showCustomToast(int msgId) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.common_toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.toast_text);
		textView.setText(getString(msgId));
		Toast toastStart = new Toast(this);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		toastStart.setView(layout);
		toastStart.show();
	}
	public void showCustomToastText(String text) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.common_toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.toast_text);
		textView.setText(text);
		Toast toastStart = new Toast(this);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		toastStart.setView(layout);
		toastStart.show();
	}

	public void showLongToast(int msgId) {
		Toast toastStart = Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG);
		toastStart.show();
	}
	public void showShortToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.show();
	}
	public void hideLoading() {
		// The dialog is dropped as well as dismissed, so the next showLoading builds a fresh one
		// with default cancelability.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Default pick mode 1 (deliver the path directly). Override it to return 2 (clip) or 3 (save);
	 * the result is read once, in onCreate.
	 */
	protected int getPhotoMode() {
		return 1;
	}

	public void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}


	public void onTextEvent(int source, String text) {}
	public void onKeyPressed(int key, KeyEvent event) {}

	/**
	 * Uses the text-only android.text.ClipboardManager; hasClipboardText and getClipboardText read
	 * from the same service.
	 */
	public void copyToClipboard(String text) {
		ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cb.setText(text);
	}



	public void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// getCurrentFocus() is null when no view has focus, and the catch turns that case into
			// a no-op.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}
	}
	/**
	 * Returns early when there is no network. It does not open a loading dialog itself, but every
	 * callback calls hideLoading, so a caller's showLoading is closed here.
	 */
	public void reportWarning(String warningReason) {
		if (!NetworkUtils.checkNetwork(this, true)) {
			return;
		}

		// 警报信息
		HttpEntity sendEntity = ApiRequestBuilder.buildWarningEntity(globalContext.getTicket(), globalContext.getUserEntity().getUserId() + "", warningReason);

		ReportWarningManager manager = new ReportWarningManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl, "warnReport");
		manager.setListener(new BaseHttpManager.ResponseCallback() {

			@Override
			public void onStart() {

			}

			// 1成功 其他错误内容
			public void handleSuccess(String result) {
				hideLoading();
				// The server answers "1" on success, which opens the success screen. Any other
				// non-empty text is shown as the error, and an empty reply only hides the loading
				// dialog.
				if (!TextUtils.isEmpty(result)) {
					if ("1".equals(result)) {
						// 成功进入警报成功页面
						Intent intent = new Intent();
						intent.setClass(BaseActivity.this, WarningReportSuccessActivity.class);
						startActivity(intent);
					} else {
						showCustomToastText(result);
					}						
				}
			}

			@Override
			public void onCancel() {
				hideLoading();
			}

			@Override
			public void onFailure2(String errorMsg) {
				hideLoading();
				showCustomToastText(errorMsg);
			}

			@Override
			public void onSuccess2(Object obj) {
				handleSuccess((String) obj);
			}

		});
		manager.postEntity(sendEntity);
	}
	/**
	 * 进入相册页面
	 */
	protected void openDefaultPhotoPicker() {
		// Passes 0 as the "current_selected" extra.
		openPhotoPicker(0);
	}
	/**
	 * 进入相册页面，设置当前选择多照片为false
	 */
	protected void openSinglePhotoPicker() {
		// 单选照片
		Intent intent = new Intent(this, PhotoBucketsActivity.class);
		// Unlike openPhotoPicker, this does not clear the photo stores. The result arrives as
		// request 104, where only the first path is used.
		intent.putExtra("photo_is_multi_select", false);
		startActivityForResult(intent, 104);
	}

	/**
	 * Empties both the selection store and the photo manager so that a new picking session starts
	 * empty.
	 */
	public void clearPhotoCache() {
		SelectedPhotoStore.getInstance().clear();
		PhotoManager.getInstance().clear();
	}

	public boolean hasClipboardText() {
		ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		return cb.hasText();
	}

	public String getClipboardText() {
		ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Call only after hasClipboardText() returns true; getText() is null when the clipboard
		// holds no text.
		return cb.getText().toString();
	}


	//显示被踢掉消息
	protected void showKickedDialog() {
		// A dialog is created only when none exists and the activity is not finishing, so repeated
		// kick notices show one dialog. Its confirm action logs out with the success prompt, which
		// also resets kickedOut.
		boolean dismiss = confirmDialog != null && confirmDialog.isShowing();
		if (!dismiss && confirmDialog == null && !isFinishing()) {
			GlobalContext.kickedOut = true;
			String message =  "您已在别的设备登录.";
			confirmDialog = DialogHelper.showMessageDialog(this, true, getString(R.string.confirm), message, getString(R.string.tip), new LifecycleCallback() {
				@Override
				public void onStop() {}
				@Override
				public void onStart() {
					logout(true);
				}
			});
		}
	}
	//生成加密后的用户参数
	protected String buildEncodedParams() {

		// Builds the JSON by string concatenation without escaping. For example, schoolId "S1",
		// role 2 and userId 15 give {"schoolid":"S1","role":"2","userid":"15"}, which is logged in
		// plain text and then encrypted.
		UserEntity user = GlobalContext.getInstance().getUserEntity();

		int userRole = user.getuserRole();
		String schoolId = user.getSchoolId();

		String userId = "" + user.getUserId();

		String getParam = "{\"schoolid\":\"" + schoolId + "\",\"role\":\"" + userRole + "\",\"userid\":\"" + userId + "\"}";
		Logger.logTagged("dcc", "param=" + getParam);
		return encodeUrlSafe(getParam);
	}

	private String encodeUrlSafe(String param) {
		// DES-encrypts the parameter with a fixed key, then replaces characters that clash in
		// URLs: '+' becomes '-', '/' becomes '_' and '?' becomes '.'. For example, "ab+c/d"
		// becomes "ab-c_d".
		String encode = DesCipher.encrypt(param, "YOUR_24_CHARACTER_DESKEY");
		String plusReplaced = encode.replaceAll("\\+", "-");
		String slashReplaced = plusReplaced.replace('/', '_');
		return slashReplaced.replace('?', '.');
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logTagged(Logger.TAG, "onActivityResult");
		// Codes 7 to 9 and 101 to 103 return from inside the switch. Only 100 and 104 fall through
		// to the tail that calls onPhotosSelected.
		switch (requestCode) {
		// Camera capture into GlobalContext.cameraFilePath. Mounted external storage is required
		// before cropping, and any non-OK result counts as a cancelled upload.
		case 7:
			switch (resultCode) {
			case RESULT_OK:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				startCrop(Uri.fromFile(new File(GlobalContext.getInstance().cameraFilePath)));
				return;
			default:
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			}
		// Gallery pick. Null data counts as cancelled; on OK the returned Uri is cropped.
		case 8:
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (resultCode) {
			case RESULT_OK:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				startCrop(data.getData());
				return;
			default:
				showToast("照片获取失败");
				return;
			}

		// Crop result from startCrop.
		case 9:
			if (data == null) {
				showToast("取消上传");
				return;
			}
			handleCropResult(data);
			return;

		case 100:
			break;
		// In-app picker output. The chosen path is already in OutputPathStore, and pickMode
		// decides whether to deliver it or to open the save or clip screen.
		case 101:
			if (resultCode == RESULT_OK) {
				if (pickMode == 1) {
					onPhotoPicked(OutputPathStore.getInstance().getOutputPath());
				} else if (pickMode == 3) {
					Intent intent = new Intent(this, PhotoSaveActivity.class);
					startActivityForResult(intent, 102);
				} else if (pickMode == 2) {
					Intent intent = new Intent(this, PhotoClipActivity.class);
					startActivityForResult(intent, 103);
				}
			}
			return;
		case 102:
			if (resultCode == RESULT_OK) {
				// Save and clip screens return "file_path"; a missing path is silently ignored.
				String filePath = data.getStringExtra("file_path");
				if (filePath != null)
					onPhotoPicked(filePath);
			}
			return;
		case 103:
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("file_path");
				if (filePath != null)
					onPhotoPicked(filePath);
			}
			return;
		case 104:
			// 从相册选择一张照片回调
			if (data != null) {
				String[] paths = data.getStringArrayExtra("photo_paths");
				if (paths != null) {
					// Only the first selected path is used. It is converted to a thumbnail path
					// and stored in OutputPathStore, the same store that case 101 reads, before
					// routing by pickMode.
					String sdcardPath = paths[0];
					String thumbnailPath = ImageUtils.toThumbnailPath(sdcardPath);
					if (thumbnailPath != null) {
						OutputPathStore.getInstance().setOutputPath(thumbnailPath);
						if (pickMode == 1) {
							onPhotoPicked(thumbnailPath);
						} else if (pickMode == 3) {
							Intent intent = new Intent(this, PhotoSaveActivity.class);
							startActivityForResult(intent, 102);
						} else if (pickMode == 2) {
							Intent intent = new Intent(this, PhotoClipActivity.class);
							startActivityForResult(intent, 103);
						}
					}
				}
			}
			// Break instead of return, so the tail also passes the raw photo_paths to
			// onPhotosSelected.
			break;
		default:
			return;
		}
		// Reached only for requests 100 and 104.
		if (resultCode == RESULT_OK && data != null) {
			String[] paths = data.getStringArrayExtra("photo_paths");
			onPhotosSelected(paths);
		}

	}

	@Override
	protected void onCreate(Bundle state) {

		globalContext = GlobalContext.getInstance();
		context = this;

		currentUser = GlobalContext.getInstance().getUserEntity();

		super.onCreate(state);
		// Keeps the soft keyboard hidden when the screen first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//设置图片选取模式
		pickMode = getPhotoMode();
		// 获得屏幕属性相关
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
		// 网络变化通知
		networkReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
		
		// Makes this activity the receiver of pushed warnings; onResume repeats this after
		// returning from another screen.
		GlobalContext.getInstance().setPushListener(warningListener);

		registerKickOutListener();

		Logger.logWithTag("curScreen", this.getClass().getSimpleName());

	}
	//收到被踢掉通知，然后弹框通知（需要重新登录）
	private void registerKickOutListener() {

		// The IM status callback shows the kicked-out dialog on this activity.
		IMManager.getInstance().setStatusListener(new CompleteCallback() {
			@Override
			public void onComplete() {
				Logger.log("IMDCC", "kiciout");
				Logger.log("IMDCC", "kiciout show dialog");
				showKickedDialog();
			}
		});
	}
	//上报数据成功回调
	private void registerImSuccessListener() {
		IMManager.getInstance().addServiceListener(new DoneCallback() {

			@Override
			public void onDone() {
				Logger.log("IMDCC", "onSuccess");
			}
		});
	}
	@Override
	protected void onDestroy() {
		Logger.log("onDestroy");
		// Dialogs are closed before the activity is destroyed so that none outlives its window.
		hideLoading();
		dismissConfirmDialog();
		super.onDestroy();
		// The null check only skips unregistering when onCreate never created the receiver.
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);

	}

	@Override
	protected void onPause() {
		Logger.log("onPause");
		super.onPause();
		// Marks the app as backgrounded; the next activity's onResume clears the flag again.
		GlobalContext.appBackground = true;
		Logger.log(String.valueOf(GlobalContext.appBackground));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		Logger.log("onResume");
		super.onResume();
		// 标记为前台
		GlobalContext.appBackground = false;
		
		GlobalContext.getInstance().setPushListener(warningListener);
		MobclickAgent.onResume(this);
	}
	private void dismissConfirmDialog() {
		// 关闭对话框
		if (confirmDialog != null ) {
			if (confirmDialog.isShowing())
				confirmDialog.dismiss();
			confirmDialog = null;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.logTagged("ssyonSaveInstanceState", "onSaveInstanceState " + savedState);
		if (savedState == null) {
			savedState = new HashMap<String, Object>();
		}
		// The user is stored directly as a Parcelable and again inside the map through
		// putSaveState.
		outState.putParcelable("user", currentUser);

		putSaveState(savedState);
		Logger.logTagged(Logger.TAG, "onSaveInstanceState " + savedState);
		// 保持当前状态
		outState.putSerializable(saveMapKey, savedState);
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}


	//从照相和相册返回都调这里
	private void startCrop(Uri uri) {
		// Launches the system crop action for a 1:1 crop scaled to 200x200 pixels. "return-data"
		// makes the bitmap come back in the "data" extra that handleCropResult reads; the request
		// code is 9.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 9);
	}
	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// 获得裁剪后的图片，圆角处理后保存其字节
			Bitmap bitmap = extras.getParcelable("data");
			// Rounds the corners with radius 15 and stores the PNG bytes in the shared context for
			// later upload. If rounding returns null, cropImageBytes keeps its previous value.
			bitmap = BitmapUtils.roundCorners(bitmap, 15);
			if (bitmap != null) {
				byte[] imageBytes = null;
				if (PngUtils.toPngBytes(bitmap, false) != null) {
					imageBytes = PngUtils.toPngBytes(bitmap, false);
				}
				GlobalContext.getInstance().cropImageBytes = imageBytes;
			}
		} else {
			// No extras means no cropped image, so any stale bytes are cleared.
			GlobalContext.getInstance().cropImageBytes = null;
			showToast("获取裁剪照片错误");
		}
	}
	public String getPathFromUri(Uri uri) {
		String realPath = UriUtils.getPath(this, uri);
		// Returns null whenever UriUtils rejects the Uri, even if a path was resolved.
		if (!UriUtils.isPathValid(this, uri)) {
			realPath = null;
		}
		return realPath;
	}
}
