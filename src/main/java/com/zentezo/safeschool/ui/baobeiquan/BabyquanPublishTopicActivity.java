/*
 * Activity for composing and publishing a post made of text, up to nine images from the camera or
 * an image picker, and an optional list of users who may see it. Text and picked images live in
 * the shared UploadImageManager, which the grid adapter reads from. onPause saves the draft text
 * there and onResume restores it, along with the add-image slot. Sending goes through submitTopic.
 * If imageManager reports file suffixes, uploadImages posts the bytes first and its success
 * callback calls publishTopic with the returned image info; otherwise publishTopic is called
 * directly. Result codes are 23 for camera, 24 for a single picked image, 25 for preview, 26 for
 * the photo-save screen and 29 for the visibility range.
 */
package com.zentezo.safeschool.ui.baobeiquan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.PublicImageManager;
import com.zentezo.safeschool.manager.SimpleStatusManager;
import com.zentezo.safeschool.model.JypbUser;
import com.zentezo.safeschool.model.PublicImageInfo;
import com.zentezo.safeschool.model.UploadImageManager;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.StringUtils;
import com.zentezo.safeschool.widget.BabyQuanGridView;
import com.zentezo.safeschool.widget.MSEditText;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.zentezo.safeschool.widget.TopBarView;
import com.obnolio.safeschool.forum.ImageGridAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obnolio.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;

public class BabyquanPublishTopicActivity extends BaseActivity{

	// 选择什么样的人可以看到发布的话题
	private RelativeLayout selectRangeLayout;
	// 选择什么样的人可以看到发布的话题的文本
	private TextView rangeText;
	/**
	 * Set together with photoPath by newPhotoUri and passed as the camera's output target; the
	 * camera result intent carries no image, so the path is kept here.
	 */
	private Uri photoUri; // 拍照的URI
	// 自定义图片的GridView
	private BabyQuanGridView imageGrid = null;
	private ImageGridAdapter imageAdapter = null;
	/**
	 * Absolute path of the file the camera writes into; onPause also stores it in the "flag"
	 * preferences under "path".
	 */
	private String photoPath = null;
	// 图片上传管理类
	private UploadImageManager imageManager = null;
	// 弹出窗口的View
	private View popupView;
	private PopupWindow popupWindow = null;

	/**
	 * Users returned by DynamicSelectRange; it can become null if the result lacks the extra.
	 * onResume turns it into mentionedUids.
	 */
	private ArrayList<JypbUser> selectedUsers = new ArrayList<JypbUser>();
	private UserEntity user;
	/**
	 * Comma-joined uids of selectedUsers, rebuilt on every onResume; an empty string when nobody
	 * is selected.
	 */
	private String mentionedUids;
	private TopBarView topBar;
	private SharedPreferences flagPrefs;
	private TextView textCountView;// 输入文字数目
	/**
	 * Current length of the editor text, updated by the TextWatcher and shown by textCountView.
	 */
	private int textLength; // 文字的字数
	private TitledAlertDialog cancelUploadDialog;
	private MSEditText contentEdit;
	private String content;

	// 发表文字图片，网络框架
	private SimpleStatusManager publishTask;

	/**
	 * Snapshot of the image bytes and their suffixes taken in submitTopic; the suffix array being
	 * null is what selects publishing without an upload.
	 */
	private byte[][] imageData;
	private String[] imageSuffixes;

	/**
	 * Created lazily by the first upload and then reused. onKeyDown checks its getHttp() to decide
	 * whether a request is still running.
	 */
	private PublicImageManager imageUploadTask;

	private ArrayList<PublicImageInfo> publicImages;

	private int pendingChange;

	/**
	 * The title feature must be requested before super.onCreate and setContentView, or Android
	 * rejects it. initViews must run before loadData because loadData attaches listeners to the
	 * views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forum_publish_topic);
		globalContext = GlobalContext.getInstance();
		imageManager = UploadImageManager.getInstance();
		user = globalContext.getUserEntity();
		initViews();
		loadData();
		setTopBarEnabled(true);

		// Assigned after the views are wired, but before onPause can run, which writes photoPath
		// here; onSuccess2 of a publish also sets "flag" to true here.
		flagPrefs = getSharedPreferences("flag", MODE_PRIVATE);

	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.topbar);
		topBar.getTitle().setText(R.string.post_news);
		topBar.getRlRightText().setVisibility(View.VISIBLE);
		topBar.getRightText().setText(R.string.blog_publish);
		selectRangeLayout = (RelativeLayout) findViewById(R.id.inviblell);
		imageGrid = (BabyQuanGridView) findViewById(R.id.uploadImagesGv);
		rangeText = (TextView) findViewById(R.id.publictip);
		contentEdit = (MSEditText) findViewById(R.id.content_ed);
		textCountView = (TextView) findViewById(R.id.text_num);
		Log.i("dcc", "content_ed.getText()=" + contentEdit.getText());
		// Starts the editor empty; onResume then fills it from the draft text held by
		// imageManager.
		contentEdit.setText("");
	}

	/**
	 * Wires every listener: range selection, text counting, paste, image grid clicks and the two
	 * top-bar buttons.
	 */
	@Override
	protected void loadData() {
		/**
		 * 选择哪些人可以看到这个话题
		 */
		selectRangeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BabyquanPublishTopicActivity.this, "event_publish_authority");
				Intent intent = new Intent();
				intent.setClass(BabyquanPublishTopicActivity.this,
						DynamicSelectRange.class);
				startActivityForResult(intent, 29);
			}
		});

		contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				MobclickAgent.onEvent(BabyquanPublishTopicActivity.this, "event_publish_txt");
				if (arg1) {
					showKeyboard();
				}
			}
		});
		// beforeTextChanged and onTextChanged both record the length, and afterTextChanged shows
		// it, so the counter reflects the text after each edit.
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				textLength = s.length();
				// The limit only warns; input is not blocked. Once the text is 240 characters or
				// longer, every further change shows the toast again.
				if (textLength >= 240) {
					showToastRes(R.string.comment_text_overlength_tip);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textLength = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {

				textCountView.setText(getString(R.string.textNum_240, ""
						+ textLength));

			}

		});
		
		// Appends clipboard text at the end of the existing text rather than at the cursor;
		// nothing happens if the clipboard holds no text.
		MSEditText.PasteListener listener = new MSEditText.PasteListener(){

			@Override
			public void onPaste() {
				if(hasClipboardText()){
				    //获取剪贴板的文本
					String pasteText = getClipboardText();
					//将一个string 添加到editview
					contentEdit.setText(contentEdit.getText().append(pasteText));
				}
			}
			
		};
		contentEdit.setListener(listener );
		
		
		// The adapter gets the same list object that imageManager edits, so notifyDataSetChanged
		// in onResume is enough to show added or removed images.
		imageAdapter = new ImageGridAdapter(this,imageManager.getImageList());
		imageGrid.setAdapter(imageAdapter);
		imageAdapter.setOnImageClickListener(new ImageGridAdapter.OnImageClickListener() {
			
			@Override
			public void onImageClick(int position, ImageView image) {
				hideKeyboardFromContent();
				// The grid has at most nine slots (0 to 8). The stored index tells the preview
				// screen which image was tapped.
				if (position < 9) {
					// 设置当前点击的图片位置
					imageManager.setIndex(position);
					Log.d("点击的位置", position + "---");
					// A slot that is not a picked image is the add slot, so tapping it opens the
					// camera/picker popup instead of the preview.
					if (imageManager.getImageList().get(position)
							.isPickedImage()) { // 点前位置是选择的图片，即预览
						MobclickAgent.onEvent(BabyquanPublishTopicActivity.this, "event_publish_img");
						Intent intent = new Intent();
						intent.setClass(BabyquanPublishTopicActivity.this,
								BabyquanPublishBrowseImagesScreen.class);
						startActivityForResult(intent, 25);
					} else {
						showPhotoSourcePopup();
					}
				} else {
					showToastRes(R.string.tip_can_not_publish_image_more);
				}
			}
		});

		contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				MobclickAgent.onEvent(BabyquanPublishTopicActivity.this, "event_publish_txt");
				if (arg1) {// 得到焦点才会显示键盘
					showKeyboard();
				}
			}
		});

		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();

			}
		});

		topBar.getRightText().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BabyquanPublishTopicActivity.this, "event_publish_send");
				// A list of size one or less holds no picked image, only the add slot that
				// onResume inserts. For example, empty text with just that slot shows the tip,
				// while one picked image makes the size 2 and lets the post go out.
				if (StringUtils.trim(contentEdit.getText().toString())
						.equals("")
						&& imageManager.getImageList().size() <= 1) {
					showToastRes(R.string.input_text_or_image_tip);
				} else {

					hideKeyboard();
					// 确保网络没断的情况下上传图片
					submitTopic();
				}
			}
		});
	}
	
	
	/**
	 * Uses the android.text ClipboardManager, so only plain text is seen; onPaste calls this
	 * before getClipboardText, whose getText() is only read after hasText succeeds.
	 */
	@Override
	public boolean hasClipboardText() {
        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        return clip.hasText();
	}

	@Override
	public String getClipboardText() {
		ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		return clip.getText().toString();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("dcc", "forum onActivityResult requestCode=" + requestCode);
		// The popup is closed first so it is not left open over any result screen started below.
		dismissPopup();
		if (requestCode == 23) {
			if (resultCode == RESULT_OK) {
				// The camera wrote to photoPath; that path is published through
				// globalContext.currentImagePath and the "data" preferences before the photo-save
				// screen opens with code 26.
				globalContext.currentImagePath = photoPath;
				this.getSharedPreferences("data", MODE_PRIVATE).edit()
						.putString("path", photoPath).commit();
				// 设置文件保存路径
				Intent intent = new Intent();
				intent.setClass(BabyquanPublishTopicActivity.this,
						BabyquanPhotoSaveScreen.class);
				startActivityForResult(intent, 26);
			} else if (resultCode == RESULT_CANCELED) {
				Log.i("dcc", "get capture cancel");
			} else {
				Log.e("dcc", "get capture error");
			}
		} else if (requestCode == 24) { // 相册
			if (resultCode == RESULT_OK) {
				// 保存图片的路径
				Uri mImageCaptureUri = data.getData();
				// 获取图片的绝对路径
				globalContext.currentImagePath = getPathFromUri(mImageCaptureUri);
				
				if (globalContext.currentImagePath == null) {
					// 图片出错，设置提示框
					DialogHelper.showMessageDialog(this, true,
							getString(R.string.ok),
							getString(R.string.pic_error),
							getString(R.string.tip), new LifecycleCallback() {

								@Override
								public void onStart() {

								}

								@Override
								public void onStop() {

								}
							});

				} else { // 查找是否存在相同的图片
					// A path already in the image list is rejected with a toast, so the same file
					// cannot be added twice.
					boolean isExist = imageManager
							.isExistImage(globalContext.currentImagePath);
					if (isExist) { // 选择相同的照片，提示
						showToastRes(R.string.select_same_image_tip);
					} else {
						Intent intent = new Intent();
						intent.setClass(BabyquanPublishTopicActivity.this,
								BabyquanPhotoSaveScreen.class);
						startActivityForResult(intent, 26);
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				Log.i("dcc", "get pic cancel");
			} else {
				Log.e("dcc", "get pic error");
			}
		} else if (requestCode == 29) {
			if (resultCode == RESULT_OK) {
				// onActivityResult runs before onResume, so the mentionedUids rebuilt there
				// already use this list. For example, uids 12 and 34 become "12,34".
				selectedUsers = data
						.getParcelableArrayListExtra("selectedUserList");
				if (selectedUsers != null && selectedUsers.size() > 0) {
					rangeText.setText("多人");
				} else {
					rangeText.setText("公开");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While an upload has a live HTTP request, back asks before cancelling; confirming
			// cancels the upload and re-enables the top bar.
			if (imageUploadTask != null) {
				hideLoading();
				if (imageUploadTask.getHttp() != null) {
					cancelUploadDialog = DialogHelper.showMessageDialog(this,
							false, getString(R.string.ok),
							getString(R.string.isCancleTast),
							getString(R.string.tip), new LifecycleCallback() {

								@Override
								public void onStart() {
									hideLoading();
									imageUploadTask.cancel();
									showToast("当前任务已停止！");
									setTopBarEnabled(true);
								}

								@Override
								public void onStop() {

								}
							});
				}
			}
			// With no upload running, back behaves like the left button: it leaves at once if the
			// draft is empty, and asks otherwise.
			if (imageUploadTask == null || imageUploadTask.getHttp() == null) {
				confirmExit();
			}
			// Back is always consumed, so the default finish never runs here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 发布话题：将图片地址和文字发送到服务器
	private void publishTopic(String content, String mentinedUid,
			ArrayList<PublicImageInfo> images) {
		// Joins each image_big with commas and drops the trailing one: two images "a" and "b" give
		// "a,b," and then "a,b". A null or empty list leaves allUrls as an empty string.
		StringBuffer sb = null;
		String allUrls = "";
		if (images != null && images.size() > 0) {
			sb = new StringBuffer();
			for (PublicImageInfo image : images) {
				sb.append(image.image_big + ",");
			}
			String temp = sb.toString();
			allUrls = temp.substring(0, temp.length() - 1);
		}
		Log.d("发送的图片全部url", allUrls);
		Log.d("发送的文本内容", content);
		HttpEntity entity = ApiRequestBuilder.buildPublishEntity(
				user.getUserId(), mentinedUid, allUrls, content, globalContext.getTicket());
		// One manager is created on first use; the listener is replaced on every call, so the
		// latest callbacks apply.
		if (publishTask == null) {
			publishTask = new SimpleStatusManager(this,
					ServerUrls.safeSchoolApiUrl, "publishTopic");
		}

		publishTask
				.setListener(new BaseHttpManager.ResponseCallback<String>() {

					@Override
					public void onCancel() {
						hideLoading();
					}


					@Override
					public void onSuccess2(String message) {
							
						hideLoading();
						setTopBarEnabled(true);
						// A null message leaves the draft in place; only the top bar is re-enabled
						// and the user can send again.
						if (message != null) {
							System.out.println(message);
							showToastRes(R.string.send_ok);
							// 清理数据
							contentEdit.setText("");
							// The draft stored in the shared imageManager and globalContext is
							// wiped as well, so the next compose screen starts empty.
							imageManager.clearData();

							if (imageAdapter != null) {
								imageAdapter = null;
							}
							globalContext.topicDraft = "";
							selectedUsers.clear();
							Log.d("是否调用返回", "调用了吗");
							// Resets "isChange" in the default preferences, the same flag
							// submitTopic reads, and marks "flag" true before opening the topic
							// list and finishing.
							PreferenceManager.getDefaultSharedPreferences(
									globalContext)
									.edit()
									.putBoolean(
											"isChange",
											false).commit();
							flagPrefs.edit().putBoolean("flag", true).commit();
							Intent intent = new Intent();
							intent.setClass(
									BabyquanPublishTopicActivity.this,
									BabyquanTopicListScreen.class);
							startActivity(intent);
							finish();
						}
						
					}

					@Override
					public void onFailure2(String strMsg) {
						hideLoading();
						showCustomToastText(strMsg);
						setTopBarEnabled(true);
					}

					@Override
					public void onStart() {
						setTopBarEnabled(false);
					}
					   
				});
		publishTask.postEntity(entity);
	}

	// 上传图片
	private void uploadImages(byte[][] imageData, String[] suffixes) {

		// Builds a multipart form from the user id, the image bytes with their suffixes, the
		// ticket and imageManager.
		AjaxParams params = ApiRequestBuilder.buildMultiImageParams(
				user.getUserId() + "", imageData, suffixes, globalContext.getTicket(),
				imageManager);
		// Created once and reused; the listener is replaced on every call.
		if (imageUploadTask == null) {
			imageUploadTask = new PublicImageManager(this,
					ServerUrls.safeSchoolApiUrl, "PostBabyImage");
		}
		imageUploadTask
				.setListener(new BaseHttpManager.ResponseCallback<ArrayList<PublicImageInfo>>() {

					@Override
					public void onCancel() {
						hideLoading();
					}

					@Override
					public void onFailure2(String message) {
						showCustomToastText(message);
						hideLoading();
						setTopBarEnabled(true);
					}

					@Override
					public void onSuccess2(ArrayList<PublicImageInfo> t) {
						dismissPopup();
						hideLoading();
						// Publishes using the content and mentionedUids captured when submitTopic
						// ran, together with the image info the server returned.
						publishTopic(content, mentionedUids, t);
					}

					@Override
					public void onStart() {
						setTopBarEnabled(false);
					}
				});
		imageUploadTask.postForm(params);
	}

	/**
	 * Disabling both top-bar buttons while a request runs blocks a second submit and leaving
	 * mid-request. Every callback path re-enables them.
	 */
	private void setTopBarEnabled(boolean b) {
		topBar.getLeftBtn().setClickable(b);
		topBar.getRightText().setClickable(b);
	}

	/**
	 * 显示软键盘
	 */
	private void showKeyboard() {
		((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE)))
				.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyboardFromContent() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
	}

	/**
	 * Also sets photoPath as a side effect; returns null when the picture directory cannot be
	 * created, which the camera button reports as an unusable SD card.
	 */
	private Uri newPhotoUri() {
		File f = createPhotoFile();
		if (f == null) {
			return null;
		}
		photoPath = f.getAbsolutePath();
		return Uri.fromFile(f);
	}

	/**
	 * Only builds a path under the public Pictures/MyCameraApp folder; the file itself is left for
	 * the camera to create. The name follows the pattern IMG_yyyyMMdd_HHmmss.jpg.
	 */
	private File createPhotoFile() {
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MyCameraApp"); // 获得MyCameraApp目录

		/** 判断目录是否存在，不存在就新建目录 */
		if (!mediaStorageDir.exists()) {
			// If mkdirs fails the directory reference is cleared, so the method returns null
			// instead of a path in a missing folder.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				mediaStorageDir = null;
			}
		}
		/**
		 * 用当前时间创建一个唯一的文件名。
		 * SimpleDateFormat指定时间显示格式，Date获得当前时间
		 */
		File outFile = null;

		if (mediaStorageDir != null) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			outFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}
		return outFile;
	}

	/**
	 * Clears the editor and the shared draft before finishing, so the onPause that follows stores
	 * empty text in imageManager.
	 */
	private void clearAndFinish() {
		hideKeyboard();
		dismissPopup();
		contentEdit.setText("");
		imageManager.clearData();
		globalContext.topicDraft = "";
		finish();
	}

	private void dismissPopup() {
		if (popupWindow != null) {

			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public void onPause() {
		if (photoPath != null) {
			SharedPreferences.Editor editor = flagPrefs.edit();
			Log.i("dcc", "onPause: photoPath 2" + photoPath);
			editor.putString("path", photoPath);
			editor.commit();
		}
		// Saves the text into imageManager so onResume, or a later instance of this screen, can
		// restore it after returning from the camera, picker or preview.
		imageManager.setContent(contentEdit.getText().toString());

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("dcc", "onResume()");
		// mentionedUids is rebuilt from scratch each time, so a range picked in DynamicSelectRange
		// takes effect here.
		mentionedUids = "";
		if (selectedUsers != null) {
			for (int i = 0; i < selectedUsers.size(); i++) {
				mentionedUids += selectedUsers.get(i).getUid();
				if (i != selectedUsers.size() - 1)
					mentionedUids += ",";
			}
		}

		// Setting the text fires the TextWatcher, which also refreshes the character counter.
		contentEdit.setText(imageManager.getContent());
		
		// Adds the add-image slot only while there is room: with nine images no slot is added,
		// which is why the grid check caps positions at nine.
		if (!imageManager.isHaveDefault()) {
			if (imageManager.getImageList().size() < 9) {
				imageManager.addDefaultImage();
			}
		}
	
		if (imageAdapter != null) {
			imageAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 显示选择拍照或相册的弹出窗口
	 */
	public void showPhotoSourcePopup() {

		// The popup is built once and reused; later calls only show it again if it is hidden.
		if (popupWindow != null) {
			if (!popupWindow.isShowing())
				popupWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			return;
		}
		popupView = LayoutInflater.from(this).inflate(
				R.layout.upload_pop_window, null);
		((Button) popupView.findViewById(R.id.camera_btn)).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 检测sd是否可用
						String state = Environment.getExternalStorageState();
						if (!state.equals(Environment.MEDIA_MOUNTED)) {
							showToastRes(R.string.tip_sdcard_cannot_use);
							return;
						}
						dismissPopup();
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The SD check comes first; newPhotoUri can still return null if the
						// folder cannot be made, and then the camera is never started.
						photoUri = newPhotoUri();
						if (photoUri == null) {
							showToastRes(R.string.tip_sdcard_cannot_use);
							return;
						}
						// With EXTRA_OUTPUT the camera writes the full image to photoPath, and the
						// result for code 23 then reads that path instead of the intent data.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								photoUri);
						startActivityForResult(cameraIntent, 23);
					}
				});

		((Button) popupView.findViewById(R.id.photos_btn)).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 检测sd是否可用
						String state = Environment.getExternalStorageState();
						if (!state.equals(Environment.MEDIA_MOUNTED)) {
							showToastRes(R.string.tip_sdcard_cannot_use);
							return;
						}
						dismissPopup();
						Intent intent = new Intent();
						GlobalContext.getInstance().selectedPaths.clear();
						
						// Subtracts the add slot, so three picked images plus the slot give 3
						// already chosen.
						int current_count = imageManager.getImageList().size()-1;
						intent.putExtra("current_count", current_count);
						Log.d("相册选择的图片数目", current_count+"----");
						GlobalContext.getInstance().recipesMode = false;
						intent.setClass(BabyquanPublishTopicActivity.this,
								MultiPictureSelectorMenu.class);
						// Started without a result code, so onActivityResult is not called for it;
						// onResume later refreshes the grid from imageManager.
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}

				});

		((Button) popupView.findViewById(R.id.cancel_btn)).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
					}
				});
		popupWindow = new PopupWindow(this);
		popupWindow.setFocusable(true);
		// A non-null background lets a focusable PopupWindow close on an outside touch or the back
		// key on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.FILL_PARENT);

		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
				0, 0);
	}

	/**
	 * Stops with a toast when no network is available. Otherwise it captures text, image bytes and
	 * suffixes at this moment, then either uploads the images or publishes directly.
	 */
	protected void submitTopic() {

		if (NetworkUtils.isNetworkAvailable(this)) {
			boolean isChanged = PreferenceManager
					.getDefaultSharedPreferences(globalContext).getBoolean(
							"isChange", false);
			Log.d("isChanged", isChanged+"---");
			if (isChanged) {
				pendingChange = 0;
			}
			// 获得输入框里的文字
			content = contentEdit.getText().toString();
			Log.d("上传的图片", publicImages+"----");
			imageData = imageManager.getImageData();
			imageSuffixes = imageManager.getSuffixArray();
			// A null suffix array means there is nothing to upload, so publishTopic gets
			// publicImages directly and builds its URL string from that.
			if (imageSuffixes == null) {
				publishTopic(content, mentionedUids, publicImages);
			} else {
				uploadImages(imageData, imageSuffixes);
			}

		} else {
			showToastRes(R.string.tip_network_disable2);
		}

	}

	/**
	 * Uses the same empty-draft test as the send button: an empty draft closes at once, and
	 * anything else asks before discarding.
	 */
	public void confirmExit() {
		if (StringUtils.trim(contentEdit
				.getText().toString()).equals("")
				&& imageManager.getImageList().size() <= 1) {
			clearAndFinish();
		} else {
			showDiscardDialog();
		}
	}

	public void showDiscardDialog() {
		// Confirming the dialog runs clearAndFinish, so the shared draft is discarded together
		// with the screen.
		DialogHelper.showMessageDialog(this, true, getString(R.string.ok),
				getString(R.string.edit_tip), getString(R.string.tip),
				new LifecycleCallback() {

					@Override
					public void onStart() {
						clearAndFinish();
					}

					@Override
					public void onStop() {

					}
				});
	}
}
