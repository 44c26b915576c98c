/*
 * Hosts a web page in a WebView and bridges it to native features: sharing, a phone contact
 * picker, photo upload from camera or gallery, tel: dialing, and closing or leaving the page.
 * initViews reads the extras, builds the top bar, configures the WebView and loads the URL;
 * loadData then attaches the WebViewClient, so onCreate must call them in that order. Uploads move
 * through shared state: CustomChromeClient stores the page's file callback, the upload popup sets
 * pickerState and launches an intent, and onActivityResult turns the returned Uri into the
 * callback's answer through startCrop. Pages call into JsBridge under the name safeschoolJS, and
 * native code calls back into the page with javascript: URLs.
 */
package com.zentezo.safeschool.general;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.config.UserPrefs;
import com.zentezo.safeschool.model.ShareWxConfigIno;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.ImageUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.utils.WxShareHelper;
import com.zentezo.safeschool.widget.ImageText;
import com.zentezo.safeschool.widget.TopBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;

import net.obnolio.afinal.utils.Utils;

public class WebViewDetailActivity extends BaseActivity
{

	private TopBarView topBar;

	protected WebView webView;

	/** 后台页面返回的分享信息 */
	private ShareWxConfigIno shareConfig;

	/** 选择通讯录号码后回调的js方法名 */
	private String contactCallbackName;

	/**
	 * Only one of these two callbacks is expected to be pending at a time. startCrop answers
	 * whichever one is set and clears it, so the page gets a single reply for each chooser
	 * request.
	 */
	protected ValueCallback<Uri> filePathCallback;// 5.0以下获取图片
	protected ValueCallback<Uri[]> filePathsCallback;// 5.0的系统走这个回调获取图片

	/**
	 * These three values are for pickerState only, and they live apart from the request codes
	 * below even where the numbers match. For example, codeAlbum and codeCameraFallback are both
	 * 2.
	 */
	protected final int codeAlbum = 2; // 相册
	protected final int codeCamera = 1; // 拍照
	protected final int codeNone = 0; // 未选择

	/**
	 * These are the request codes passed to startActivityForResult and matched in
	 * onActivityResult.
	 */
	protected final int codeCameraFallback = 2;// 拍照请求码
	protected final int codeAlbumFallback = 1;// 相册请求码
	protected final int codeContact = 3;// 通讯录

	/** 从相机返回的照片路径 */
	protected static String cameraFilePath;

	/**
	 * initViews overwrites this with the MIDDLE_TITLE extra, which can be null. The top bar passes
	 * it through Utils.getNotNullString before showing it.
	 */
	protected String title = "";

	/**
	 * When this is true, onPageFinished clicks the page element with id 'pic', and
	 * onShowFileChooser replays the saved pending activity result instead of opening the upload
	 * popup.
	 */
	protected boolean autoClickPicker;

	protected CustomChromeClient chromeClient;

	/**
	 * openCamera and openAlbum set this before they dismiss the upload popup, so the popup's
	 * dismiss listener knows a picker is running and does not cancel the page's callback.
	 * onActivityResult resets it to codeNone.
	 */
	protected int pickerState;

	protected boolean pendingJsCheck;

	protected boolean pendingShareCheck;

	/**
	 * onActivityResult stores these three values only when no file callback is waiting. They let a
	 * result that arrives before the page's chooser request be replayed later in
	 * onShowFileChooser.
	 */
	protected int pendingRequestCode;

	protected int pendingResultCode;

	protected Intent pendingResultData;

	/** url */
	protected String url = "";

	/** 是否显示右上角点 */
	protected boolean showFavorite = true;

	/** 是否需要sid */
	protected boolean needSid = false;

	/**
	 * 工具按钮弹出框
	 */
	private PopupWindow toolPopup;

	/**
	 * 工具按钮弹出视图
	 */
	private View toolPopupView;

	/**
	 * This is true only after the page sends share info whose operateType is "2". It controls
	 * whether showToolPopup shows the share row.
	 */
	private boolean shareEnabled;

	protected String lastPhoneNumber;

	protected String lastShareUrl;

	private String lastUrl;

	private JsBridge jsBridge;

	public WebViewDetailActivity()
	{
		toolPopup = null;
		toolPopupView = null;

		pickerState = codeNone;
		chromeClient = null;
		pendingJsCheck = false;
		pendingShareCheck = false;
		autoClickPicker = false;
		shareEnabled = false;
		lastUrl = null;
		jsBridge = new JsBridge();

		fileAcceptTypes = null;

		lastPhoneNumber = "";
		lastShareUrl = "";
	}

	// 连接自己javaScript的内部类,用于网页上javaScript调用java方法
	class JsBridge
	{
		/**
		 * 微信分享
		 * @param shareJson
		 */
		@JavascriptInterface
		public void shareWx(String shareJson)
		{
			applyShareConfig(shareJson);
		}

		@JavascriptInterface
		public void updatePwSuccess()
		{
			// After a password change, this clears the stored password, marks the app as needing a
			// new login, and then calls logout(false), which the base activity provides.
			UserPrefs infos = UserPrefs.getInstance();
			infos.savePassword(null);
			GlobalContext.getInstance().needRelogin = true;
			startUpAnalytics();
			logout(false);
		}

		/**
		 * 获取手机通讯录
		 * @param callbackMethod
		 */
		@JavascriptInterface
		public void getContact(String callbackMethod)
		{
			// The page supplies the callback name. It is saved here and returned, escaped, to the
			// page's returnContact function once onActivityResult gets the picked contact.
			contactCallbackName = callbackMethod;
			Uri uri = Uri.parse("content://contacts/people");
			Intent intent = new Intent(Intent.ACTION_PICK, uri);
			startActivityForResult(intent, codeContact);
		}

		/**
		 * 点击让webview关闭，并跳转
		 * @param showPos 显示位置
		 */
		@JavascriptInterface
		public void goHome(int showPos)
		{
			// A showPos of 1 sets switchToFirstTab to true, and any other value sets it to false.
			// The activity then closes.
			GlobalContext.getInstance().switchToFirstTab = showPos == 1 ? true : false;
			finish();
		}

		/**
		 * 使用优惠券，跳转到订购界面
		 */
		@JavascriptInterface
		public void useMyCoupon(int couponId, int couponType, int couponValue, String pkgCode)
		{
			// This starts the order screen and passes along the coupon id, type, value and package
			// code that the page sent.
			Intent intent = new Intent();
			intent.putExtra("couponId", couponId);
			intent.putExtra("couponType", couponType);
			intent.putExtra("couponValue", couponValue);
			intent.putExtra("pkgCode", pkgCode);
			intent.setClass(WebViewDetailActivity.this, BabyOnlineOrderNewActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 打开相册
	 */
	private void openAlbum()
	{
		// If the storage check fails, this shows a toast and returns before pickerState changes.
		// No picker starts in that case.
		if (!DeviceUtils.isSdcardAvailable())
		{
			Toast.makeText(this, getString(R.string.tip_sdcard_cannot_use), Toast.LENGTH_SHORT).show();
			return;
		}

		// pickerState must change before the popup is dismissed. The dismiss listener answers the
		// page with null whenever pickerState is still codeNone.
		pickerState = codeAlbum;
		dismissCameraPopup();
		launchGalleryIntent();
	}

	/**
	 * 微信分享
	 * @param shareConfigInfo
	 */
	private void shareWxConfig(ShareWxConfigIno shareConfigInfo)
	{
		if (null != shareConfigInfo)
		{
			// An operateType of "0" shares with false as the first argument, and "1" shares with
			// true. These match the session and timeline buttons in showToolPopup. Any other
			// value, or null, shares nothing.
			if ("0".equals(shareConfigInfo.operateType))
			{
				WxShareHelper.getInstance().shareWebpage(false, shareConfigInfo.url, shareConfigInfo.title,
						shareConfigInfo.discribe, R.drawable.icon_share);
			}
			else if ("1".equals(shareConfigInfo.operateType))
			{
				WxShareHelper.getInstance().shareWebpage(true, shareConfigInfo.url, shareConfigInfo.title,
						shareConfigInfo.discribe, R.drawable.icon_share);
			}
		}
	}

	/**
	 * 将选中的图片回传给网页
	 * @param data
	 */
	private void startCrop(Uri data)
	{
		// A null data value means cancel. The single-Uri callback gets null, and the array
		// callback also gets null rather than an empty array. Each callback is cleared once it is
		// answered.
		if (filePathCallback != null)
		{
			filePathCallback.onReceiveValue(data);
			filePathCallback = null;
		}
		else if (filePathsCallback != null)
		{
			Uri[] uris = null;
			if (data != null)
				uris = new Uri[] { data };

			filePathsCallback.onReceiveValue(uris);
			filePathsCallback = null;
		}
	}

	protected String[] fileAcceptTypes = null;

	/**
	 * 获取联系人手机号码
	 * @param contactData
	 */
	private String getContactPhone(Uri contactData)
	{
		String num = null;

		// 创建内容解析者
		ContentResolver contentResolver = getContentResolver();
		// This looks up the picked contact's _ID. It then queries the Phone table with CONTACT_ID
		// equal to that id and takes the DATA1 value of the first phone row. It returns null when
		// either cursor is null or has no rows.
		Cursor cursor = contentResolver.query(contactData, null, null, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				// 获取联系人id
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phoneCursor = contentResolver.query(Phone.CONTENT_URI,// 这个uri为直接操作Phone表
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);// 参数2为查询的字段（id,名称等）
				if (phoneCursor != null)
				{
					if (phoneCursor.moveToFirst())
						num = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DATA1));
					phoneCursor.close();
				}
			}
			cursor.close();
		}
		return num;
	}

	/**
	 * 转义为js单引号字符串内容
	 * @param value
	 */
	private static String escapeJsString(String value)
	{
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private void applyShareConfig(String jsonInfo)
	{
		// The field is reset to an empty object before parsing. If Gson throws, shareConfig stays
		// that empty object, and shareEnabled is then set to false because its operateType is not
		// "2". If the input is empty, shareEnabled keeps its last value.
		shareConfig = new ShareWxConfigIno();
		if (!TextUtils.isEmpty(jsonInfo))
		{
			Logger.i("wx getjsonInfo=" + jsonInfo);
			try
			{
				shareConfig = new Gson().fromJson(jsonInfo, new TypeToken<ShareWxConfigIno>()
				{
				}.getType());
			}
			catch (Exception e)
			{
				Logger.i("dcc" + e.getMessage());
			}

			if (null != shareConfig)
			{
				// operateType为2时，不做跳转到微信界面的操作，小工具栏显示分享
				if (!"2".equals(shareConfig.operateType))
				{
					shareWxConfig(shareConfig);
					shareEnabled = false;
				}
				else
				{
					shareEnabled = true;
				}

			}

		}
	}

	/**
	 * 弹出即将要拨打电话对话框
	 * @param phoneNumber 联系电话
	 */
	private void showCallDialog(final String phoneNumber)
	{
		AlertDialog.Builder callDialog = new AlertDialog.Builder(this);
		callDialog
				.setMessage(getString(R.string.tip_dialog_call_phone_to, phoneNumber))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// The call is placed only after the user confirms. Cancelling or
								// dismissing the dialog does nothing.
								DeviceUtils.callPhone(WebViewDetailActivity.this, phoneNumber);
							}
						})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * This shows full-screen custom views, such as video, by swapping them into the WebView's
	 * place in the layout. It also receives file chooser requests on Android 5.0 and later.
	 */
	protected class CustomChromeClient extends WebChromeClient
	{
		CustomViewCallback customViewCallback = null;

		View customView = null;

		View spareView = null;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			Logger.d("dcc", "onShowCustomView view=" + view + ", callback=" + callback);
			// If a custom view callback is already held, this call only notifies and drops that
			// callback. The new view is not shown in that case.
			if (customViewCallback != null)
			{
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			else
			{
				Logger.d("dcc", "onShowCustomView 0");
				Logger.d("dcc", " view.getHeight()= " + view.getMeasuredHeight());
				// The parent is read before removeWebView detaches the WebView. The custom view is
				// then added to that same container.
				ViewGroup parent = (ViewGroup) webView.getParent();
				removeWebView();

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				parent.addView(view, lp);
				customView = view;
				customViewCallback = callback;
			}
		}

		@Override
		public void onHideCustomView()
		{
			Logger.d("dcc", "onHideCustomView");
			// addWebView puts the WebView back into the first child of the content root. This
			// restores the layout only if that child is the container the WebView was removed
			// from.
			if (customView != null)
			{
				((ViewGroup) customView.getParent()).removeView(customView);
				addWebView();
				customView = null;
				if (customViewCallback != null)
				{
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
			}
		}

		// 5.0上传图片
		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
				WebChromeClient.FileChooserParams fileChooserParams)
		{
			Logger.d("dcc", "5.0");
			if (autoClickPicker)
			{
				autoClickPicker = false;
				// Any callback still pending is answered with null before it is replaced, so the
				// page's earlier chooser request is not left waiting.
				if (filePathsCallback != null)
					filePathsCallback.onReceiveValue(null);
				filePathsCallback = callback;
				onActivityResult(pendingRequestCode, pendingResultCode, pendingResultData);
			}
			else
			{
				if (filePathsCallback != null)
					filePathsCallback.onReceiveValue(null);
				filePathsCallback = callback;
				showUploadPopup();
			}
			// Returning true tells the WebView that the app will answer the callback itself.
			return true;
		}
	}

	private void dismissCameraPopup()
	{
		if (cameraPopup != null && cameraPopup.isShowing())
			cameraPopup.dismiss();
	}

	/**
	 * 打开相机
	 */
	private void openCamera()
	{
		if (!DeviceUtils.isSdcardAvailable())
		{
			Toast.makeText(this, getString(R.string.tip_sdcard_cannot_use), Toast.LENGTH_SHORT).show();
			return;
		}

		pickerState = codeCamera;
		dismissCameraPopup();

		launchCameraIntent();
	}

	private void launchCameraIntent()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// When an array callback is pending or isLateKitKatNonMeizu holds, the stored path is the
		// file: Uri string. Otherwise it is the plain absolute path. The path is also saved in
		// PreferenceStore, and the camera branch of onActivityResult reads it back from there
		// rather than from the static field.
		if (filePathsCallback != null || isLateKitKatNonMeizu())
		{
			cameraFilePath = ImageUtils.createPhotoFile().getAbsolutePath();
			Uri uri = Uri.fromFile(new File(cameraFilePath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			cameraFilePath = uri.toString();
			Logger.d("dcc", "mCameraFilePath=" + cameraFilePath);
			PreferenceStore.getInstance().setCameraPath(cameraFilePath);
		}
		else
		{
			cameraFilePath = ImageUtils.createPhotoFile().getAbsolutePath();
			Logger.d("dcc", "mCameraFilePath=" + cameraFilePath);
			PreferenceStore.getInstance().setCameraPath(cameraFilePath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
		}
		startActivityForResult(intent, codeCameraFallback);
	}

	private void launchGalleryIntent()
	{
		// The result comes back under codeAlbumFallback, and onActivityResult handles it in the
		// album branch.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "File Chooser"), codeAlbumFallback);
	}

	/**
	 * 初始化界面并加载网页
	 */
	@Override
	@SuppressLint("JavascriptInterface")
	protected void initViews()
	{
		Intent intent = getIntent();
		if (null != intent)
		{
			title = intent.getStringExtra("MIDDLE_TITLE");
			url = intent.getStringExtra("URL");
			showFavorite = intent.getBooleanExtra("IS_SHOW_FAVORITE", true);
			// IS_NEED_SID defaults to true here even though the field starts as false. An activity
			// started without this extra therefore appends the sid.
			needSid = intent.getBooleanExtra("IS_NEED_SID", true);
		}

		setContentView(R.layout.web_view_layout);
		topBar = (TopBarView) findViewById(R.id.top_bar);

		topBar.getTitle().setText(Utils.getNotNullString(title));
		// The leave-message button appears only for URLs containing the mail action path when the
		// user's role is not 4. It opens another copy of this activity on sendMailUrl with a sid.
		// All other pages get the tool popup button.
		if (!TextUtils.isEmpty(url) && url.contains("/yzmail/yzMailAction.action")
				&& globalContext.getUserEntity().getuserRole() != 4)
		{
			topBar.getRightBtn().setImageResource(R.drawable.leave_msg_icon);
			topBar.getRightBtn().setVisibility(View.VISIBLE);
			topBar.getRightBtn().setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent();
					intent.putExtra("URL", ServerUrls.sendMailUrl);
					intent.putExtra("MIDDLE_TITLE", "留言");
					intent.putExtra("IS_NEED_SID", true);
					intent.setClass(WebViewDetailActivity.this, WebViewDetailActivity.class);
					startActivity(intent);
				}
			});
		}
		else
		{
			topBar.getRightBtn().setVisibility(View.VISIBLE);
			topBar.getRightBtn().setBackgroundResource(R.drawable.title_btn_contact_detail);
			topBar.getRightBtn().setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showToolPopup();
				}
			});

		}
		topBar.getWebCloseBtn().setVisibility(View.VISIBLE);
		topBar.getWebCloseBtn().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				closeWebPage();
			}
		});

		webView = (WebView) findViewById(R.id.wb_webview);

		if (webView != null)
		{
			WebSettings settings = webView.getSettings();

			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			// JavaScript must be on for the safeschoolJS bridge and for the javascript: URLs this
			// class loads. Mixed-content compatibility mode is available only on Android 5.0 and
			// later, so it is set inside the version check.
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}

		webView.setWebChromeClient(new CustomChromeClient());
		webView.addJavascriptInterface(jsBridge, "safeschoolJS");
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength)
			{

				Log.i("tag", "url=" + url);
				Log.i("tag", "userAgent=" + userAgent);
				Log.i("tag", "contentDisposition=" + contentDisposition);
				Log.i("tag", "mimetype=" + mimetype);
				Log.i("tag", "contentLength=" + contentLength);

				// Downloads are not handled inside the app. The URL is sent to an ACTION_VIEW
				// intent for another app to open.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent); // 启动浏览器下载
			}
		});

		String urlToLoad = url;

		if (needSid)
		{
			urlToLoad += "?sid=" + buildEncodedParams();
		}

		// 不把sid写进日志
		Logger.d(Logger.TAG, "url=" + url);

		webView.loadUrl(urlToLoad);
	}

	@Override
	protected void loadData()
	{
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Logger.d(Logger.TAG, "url=" + url);
				// For a tel: link, the text after the 4-character prefix is the number. For
				// example, tel:12345 asks to call 12345. Returning false lets the WebView load
				// every other URL itself.
				if (url != null && url.startsWith("tel:"))
				{
					showCallDialog(url.substring(4));
					return true;
				}

				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{

			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				pendingJsCheck = false;
				pendingShareCheck = false;

				if (null != webView)
				{
					// This runs the page's own judgeIsShare function after each page load
					// finishes.
					webView.loadUrl("javascript:judgeIsShare()");
				}
				if (autoClickPicker)
					webView.loadUrl("javascript:document.getElementById('pic').click()");

			}
		});

		topBar.getLeftBtn().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// pickerState goes back to codeNone first, so a later dismiss of the upload popup again
		// counts as a cancel.
		pickerState = codeNone;
		if (filePathCallback == null && filePathsCallback == null)
		{
			pendingRequestCode = requestCode;
			pendingResultCode = resultCode;
			pendingResultData = data;
		}

		// 4.4.1/4.4.2 上不处理返回结果
		if (!isKitKatBuggy())
		{
			// 用户/拍照/相册
			if (requestCode == codeAlbumFallback)
			{
				Uri result;
				// If no page callback is waiting, the result is ignored here. It was already saved
				// above for replay.
				if (filePathCallback == null && filePathsCallback == null)
					return;
				if (data == null || resultCode != RESULT_OK)
					result = null;
				else
					result = data.getData();
				if (result == null)
				{
					startCrop((Uri) null);
					return;
				}
				else
				{
					// getPathFromUri resolves the picked content Uri. If it returns null for a
					// successful pick, the user is asked to choose another image and the page gets
					// null.
					cameraFilePath = getPathFromUri(result);
					if (cameraFilePath == null && resultCode == RESULT_OK)
					{
						new AlertDialog.Builder(this)
								.setTitle(R.string.tip)
								.setMessage("请选择其他图片")
								.setPositiveButton(R.string.confirm, null)
								.show();
						startCrop(null);
						return;
					}

					// The single-Uri callback receives the resolved path, prefixed with file: when
					// isLateKitKatNonMeizu holds. The array callback receives the original content
					// Uri string instead.
					if (filePathsCallback == null)
					{
						if (isLateKitKatNonMeizu())
						{
							startCrop(Uri.parse("file:" + cameraFilePath));
						}
						else
							startCrop(Uri.parse(cameraFilePath));
					}
					else
					{
						String photoFile = data.getDataString();
						if (photoFile != null)
						{
							Uri[] uris = new Uri[] { Uri.parse(photoFile) };
							filePathsCallback.onReceiveValue(uris);
							filePathsCallback = null;
						}
					}
				}
			}
			else if (requestCode == codeCameraFallback)
			{
				if (filePathCallback == null && filePathsCallback == null)
					return;
				if (resultCode != RESULT_OK)
					startCrop((Uri) null);
				else
				{
					// This reads the path launchCameraIntent saved, which is either a file: Uri
					// string or a plain path depending on the branch taken there.
					cameraFilePath = PreferenceStore.getInstance().getCameraPath();
					startCrop(Uri.parse(cameraFilePath));
				}
			}
			// 选择通讯录号码
			else if (requestCode == codeContact)
			{
				// A null intent means the user backed out of the contact picker, so the page is
				// not called.
				if (data == null)
				{
					return;
				}

				String contactPhone = getContactPhone(data.getData());
				if (!TextUtils.isEmpty(contactPhone))
				{
					String number = "";
					// All whitespace is removed, so 138 0000 0000 becomes 13800000000 before it is
					// escaped into the returnContact call.
					number = contactPhone.replaceAll("\\s*", "");
					Logger.d("contacts = " + number);
					// 转义后再拼入js字符串
					webView.loadUrl("javascript:returnContact('" + escapeJsString(number) + "','"
							+ escapeJsString(contactCallbackName) + "')");
				}
			}

			// Both callbacks are cleared after any handled result, including ones no branch
			// answered.
			if (filePathCallback != null || filePathsCallback != null)
			{
				filePathCallback = null;
				filePathsCallback = null;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back steps through the WebView's history first. It stops loading, pauses the WebView and
		// leaves the activity only when there is no history left.
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			webView.stopLoading();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				webView.onPause();
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must run before any content is set, and initViews calls
		// setContentView. initViews also has to come before loadData, because loadData uses
		// webView and topBar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		initViews();

		loadData();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onPause()
	{
		super.onPause();
		// The WebView is paused and resumed along with the activity.
		if (webView != null)
			webView.onPause();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume()
	{
		super.onResume();
		if (webView != null)
			webView.onResume();
	}

	/**
	 * 是否为4.4.3/4.4.4且非魅族机型
	 * @return
	 */
	public boolean isLateKitKatNonMeizu()
	{
		// This matches only the exact release strings 4.4.3 and 4.4.4, together with a
		// case-insensitive manufacturer check. launchCameraIntent and onActivityResult use it to
		// decide whether to use a file: Uri or a plain path.
		if ((Build.VERSION.RELEASE.equals("4.4.4") || Build.VERSION.RELEASE.equals("4.4.3")))
		{
			if (!Build.MANUFACTURER.equalsIgnoreCase("Meizu"))
				return true;
		}

		return false;
	}

	protected void addWebView()
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// The first child of the content root is taken to be the layout container that holds the
		// WebView. The WebView is added at the end of it, filling both width and height.
		ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		ViewGroup factView = (ViewGroup) root.getChildAt(0);
		factView.addView(webView, layoutParams);
	}

	protected void removeWebView()
	{
		ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		ViewGroup factView = (ViewGroup) root.getChildAt(0);
		factView.removeView(webView);
	}

	/**
	 * 是否为4.4.1/4.4.2
	 * @return
	 */
	public boolean isKitKatBuggy()
	{
		// When this is true, onActivityResult skips all result handling.
		if (Build.VERSION.RELEASE.equals("4.4.1") || Build.VERSION.RELEASE.equals("4.4.2"))
			return true;
		return false;
	}

	/**
	 * 关闭界面
	 */
	public void closeWebPage()
	{
		// This leaves the page without stepping back through the WebView's history. It calls the
		// base class back handling directly and skips this class's onBackPressed.
		dismissCameraPopup();
		webView.stopLoading();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			webView.onPause();
		}
		super.onBackPressed();
	}

	private PopupWindow cameraPopup = null;

	private View cameraPopupView = null;

	/**
	 * 上传文件弹出框
	 */
	public void showUploadPopup()
	{
		// The popup is built once and reused afterwards. Later calls only show it again when it is
		// hidden, and the dismiss listener set at creation stays in effect.
		if (cameraPopup != null)
		{
			if (!cameraPopup.isShowing())
				cameraPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
		else
		{
			cameraPopupView = LayoutInflater.from(this).inflate(R.layout.upload_pop_window_web, null);

			cameraPopupView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping outside the list, or tapping cancel, dismisses the popup while
					// pickerState is codeNone. The listener then answers the page with null.
					cameraPopup.dismiss();
				}
			});
			((TextView) cameraPopupView.findViewById(R.id.tv_camera)).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openCamera();
				}
			});

			((TextView) cameraPopupView.findViewById(R.id.item_album)).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openAlbum();
				}
			});
			((TextView) cameraPopupView.findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					cameraPopup.dismiss();

				}
			});

			cameraPopup = new PopupWindow(this);
			cameraPopup.setFocusable(true);
			// A background drawable is set so the focusable popup can be dismissed by outside
			// touches and the back key.
			cameraPopup.setBackgroundDrawable(new BitmapDrawable());
			cameraPopup.setContentView(cameraPopupView);
			cameraPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			cameraPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			cameraPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

			cameraPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					if (pickerState == codeNone)
						startCrop((Uri) null);
				}
			});
		}
	}

	/**
	 * 工具按钮弹出框
	 */
	public void showToolPopup()
	{
		// 用于PopupWindow的view
		toolPopupView = LayoutInflater.from(this).inflate(R.layout.web_tool_pop_window, null);

		// 刷新按钮
		ImageText btnRefresh = (ImageText) toolPopupView.findViewById(R.id.refresh_btn);
		// 关闭按钮
		ImageText btnHome = (ImageText) toolPopupView.findViewById(R.id.home_btn);

		// 分享给微信好友
		ImageText btnWxSessionShare = (ImageText) toolPopupView.findViewById(R.id.wx_share_session_btn);

		// 分享到朋友圈
		ImageText btnWxTimelineShare = (ImageText) toolPopupView.findViewById(R.id.wx_share_timeline_btn);

		// 取消
		Button btnCancel = (Button) toolPopupView.findViewById(R.id.cancel_btn);

		final View shareRl = toolPopupView.findViewById(R.id.share_rl);

		// The share row is visible only when shareEnabled is true. That happens only after
		// applyShareConfig has set a non-null shareConfig, so the share buttons below have config
		// to read.
		if (shareEnabled)
		{
			shareRl.setVisibility(View.VISIBLE);
		}
		else
		{
			shareRl.setVisibility(View.GONE);
		}

		// 设置按钮的点击事件
		btnRefresh.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tool popup view and window are rebuilt on every call to showToolPopup. Every
				// button dismisses the current popup first.
				toolPopup.dismiss();
				if (null != webView)
				{
					webView.reload();
				}
			}
		});

		// 设置按钮的点击事件
		btnHome.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toolPopup.dismiss();
				closeWebPage();
			}
		});

		btnWxSessionShare.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toolPopup.dismiss();
				// The session button passes false and the timeline button passes true, matching
				// operateType "0" and "1" in shareWxConfig.
				WxShareHelper.getInstance().shareWebpage(false, shareConfig.url, shareConfig.title,
						shareConfig.discribe, R.drawable.icon_share);
			}
		});
		btnWxTimelineShare.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toolPopup.dismiss();
				WxShareHelper.getInstance().shareWebpage(true, shareConfig.url, shareConfig.title,
						shareConfig.discribe, R.drawable.icon_share);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toolPopup.dismiss();
			}
		});

		toolPopupView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toolPopup.dismiss();
			}
		});

		// 窗口布局
		toolPopup = new PopupWindow(this);

		toolPopup.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		toolPopup.setBackgroundDrawable(dw);
		toolPopup.setContentView(toolPopupView);
		toolPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		toolPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup spans the screen width and is anchored at the bottom of the decor view.
		toolPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// This reads the "value" string from the message bundle. The switch is skipped when
			// that string is empty or missing.
			String values = data.getString("value");
			if (!TextUtils.isEmpty(values))
			{
				switch (values)
				{
				}
			}
		}
	};
}
