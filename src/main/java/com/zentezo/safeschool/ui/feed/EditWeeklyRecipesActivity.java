/*
 * Lets a user edit one day's recipe, pre-filled from the WeekDayRecipeItem extra, attach up to
 * nine photos and post everything as one multipart request. onCreate binds the views, then
 * fillRecipeFields copies the item into the editors and either builds the image grid straight away
 * or first downloads the item's existing pictures in LoadPicturesTask. Only once the grid adapter
 * exists does loadData wire the back, submit and grid listeners. Photos come from the camera or
 * from a gallery selector, and both routes pass through BabyquanPhotoSaveScreen. The singleton
 * UploadImageManager holds the image list shared with those screens, so it is cleared whenever
 * this editor closes or an upload succeeds.
 */
package com.zentezo.safeschool.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.PassThroughManager;
import com.zentezo.safeschool.model.PicturesInfo;
import com.zentezo.safeschool.model.UploadImageInfo;
import com.zentezo.safeschool.model.UploadImageManager;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.model.WeekDayRecipeItem;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanPhotoSaveScreen;
import com.zentezo.safeschool.ui.baobeiquan.MultiPictureSelectorMenu;
import com.zentezo.safeschool.utils.BitmapUtils;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.BabyQuanGridView;
import com.zentezo.safeschool.widget.TopBarView;
import com.obnolio.safeschool.forum.ImageGridAdapter;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obnolio.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EditWeeklyRecipesActivity extends BaseActivity {
	private GlobalContext globalContext;
	private UserEntity userEntity;
	/**
	 * Singleton shared with the picker and save screens; its image list may end with a placeholder
	 * entry that acts as the add-photo tile.
	 */
	private UploadImageManager uploadManager = null;
	private TopBarView topBar;
	private TextView submitText;
	private EditText breakfastEdit;
	private EditText breakfastSnackEdit;
	private EditText lunchEdit;
	private EditText lunchSnackEdit;
	private EditText supperEdit;
	private EditText supperSnackEdit;
	private BabyQuanGridView imageGrid;
	private PopupWindow popupWindow = null;
	private View popupView;
	private Uri cameraImageUri;
	/**
	 * Stays empty when no recipe item arrives, which keeps the title bar unchanged.
	 */
	private String date = "";
	/**
	 * Written just before the camera is launched and read back in onActivityResult, because the
	 * capture intent returns no path of its own.
	 */
	private String cameraPath = null;
	private PassThroughManager requestManager;
	private byte[][] imageBytes;
	private String[] imageSuffixes;
	private PicturesInfo selectedPicture = null;
	private List<PicturesInfo> pictureInfos= new ArrayList<PicturesInfo>();
	private LoadPicturesTask loadPicturesTask;
	private ImageGridAdapter imageAdapter;
	private String imagePath;// 图片路径
	
	private WeekDayRecipeItem recipeItem;
	
	//上传食谱
	private void uploadRecipes(byte[][] bytes, String[] suffixes) {
		recipeItem.setBreakfast(breakfastEdit.getText().toString());
		recipeItem.setBreakfastSnack(breakfastSnackEdit.getText().toString());
		recipeItem.setLunch(lunchEdit.getText().toString());
		recipeItem.setLunchSnack(lunchSnackEdit.getText().toString());
		recipeItem.setSupper(supperEdit.getText().toString());
		recipeItem.setSupperSnack(supperSnackEdit.getText().toString());
		
		AjaxParams params = ApiRequestBuilder.buildRecipeParams(
				"" + userEntity.getUserId(), bytes, suffixes, globalContext.getTicket(),
				recipeItem.getRecipesId(), date,recipeItem.getBreakfast(), recipeItem.getBreakfastSnack(),
				recipeItem.getLunch(), recipeItem.getLunchSnack(), recipeItem.getSupper(), recipeItem.getSupperSnack(), recipeItem.getId());
		// Created once and reused on later submits, but the callback is replaced each time, so
		// only the latest listener reacts.
		if (requestManager == null) {
			requestManager = new PassThroughManager(this, ServerUrls.safeSchoolApiUrl , "updateOrAddRecipes");
		}
		requestManager.setListener(new BaseHttpManager.ResponseCallback() {
			@Override
			public void onSuccess2(Object result) {
				handleSuccess((String) result);
			}

			@Override
			public void onFailure2(String msg) {
				showCustomToastText(msg);
				hideLoading();
			}

			@Override
			public void onStart() {
				// The loading dialog is shown on start and hidden in onFailure2, onCancel or
				// handleSuccess.
				showLoading(getString(R.string.update_device_tip));
			}

			@Override
			public void onCancel() {
				hideLoading();
			}
		});
		requestManager.postMultiPart(params);
	}
	
	protected void handleSuccess(String result) {
		// The popup and loading dialog are closed before parsing, so they disappear even when the
		// response is rejected or unreadable.
		dismissPopup();
		hideLoading();
		if (null != result) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				// Only an integer status of 1 counts as success; for example status 0 shows
				// errorMsg if one is present. A non-numeric status makes getInt throw, which lands
				// in the catch block and shows the generic error.
				if (json.has("status") && "1".equals(""+json.getInt("status"))) {
					showCustomToast(R.string.upload_success);
					// Resets the shared upload state so the next editor or picker does not inherit
					// these images.
					uploadManager.clearData();
					uploadManager.setIndex(0);
					if (imageAdapter != null) {
						imageAdapter = null;
					}
					//刷新每周食谱页面
					Intent intent = new Intent();
					// Opens the weekly list afresh and finishes this screen so that Back does not
					// return to the submitted form.
					intent.setClass(EditWeeklyRecipesActivity.this, WeeklyRecipesActivity.class);
					startActivity(intent);
					finish();
				} else {
					String error_msg = json.optString("errorMsg");
					if (!TextUtils.isEmpty(error_msg)) {
						showCustomToastText(error_msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showCustomToast(R.string.errcode_unknown);
			}
			
		} 
		
	}
	
	/**
	 * Runs from onCreate after initViews, because it writes into the editors and the title bar
	 * that initViews looks up.
	 */
	private void fillRecipeFields() {
		Intent intent = getIntent();
		if (intent != null) {
			recipeItem = (WeekDayRecipeItem) intent
					.getSerializableExtra("WeekDayRecipeItem");
			if (recipeItem != null) {
				breakfastEdit.setText(recipeItem.getBreakfast());
				breakfastSnackEdit.setText(recipeItem.getBreakfastSnack());
				lunchEdit.setText(recipeItem.getLunch());
				lunchSnackEdit.setText(recipeItem.getLunchSnack());
				supperEdit.setText(recipeItem.getSupper());
				supperSnackEdit.setText(recipeItem.getSupperSnack());
				
				// The date doubles as the screen title and as a request parameter in
				// uploadRecipes.
				date = recipeItem.getDate();
				breakfastEdit.requestFocus();
				loadRecipeImages();
			}			
			if (!TextUtils.isEmpty(date)) {
				topBar.getTitle().setText(date);
			}
		}
	}
	
	private void loadRecipeImages() {
		// With no existing pictures, the grid is built at once on the shared list. Otherwise it is
		// built only after the downloads finish, and in both cases loadData runs right after,
		// because its listeners dereference imageAdapter.
		if (recipeItem.getPicturesInfos() == null) {
			imageAdapter = new ImageGridAdapter(this,
					uploadManager.getImageList());
			imageGrid.setAdapter(imageAdapter);
			loadData();
		} else {
			List<String> urls = new ArrayList<String>();
			for (PicturesInfo info : recipeItem.getPicturesInfos()) {
				urls.add(info.getUrl());
			}
			 loadPicturesTask = new LoadPicturesTask(this);
			 loadPicturesTask.execute(urls);
		}
	}
	
	
	private void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Returns null when the pictures directory cannot be made; the camera button then shows the
	 * storage toast instead of launching.
	 */
	private Uri createCameraUri() {
		File f = createImageFile();
		if (f == null) {
			return null;
		}
		cameraPath = f.getAbsolutePath();
		return Uri.fromFile(f);
	}
	
	private File createImageFile() {

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		
		// Names the file by capture time to the second, for example IMG_20240101_093000.jpg.
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
		
		return mediaFile;
	}

	
	/**
	 * Used by both the title-bar back button and the system Back key. It cancels any running
	 * download with interruption and empties the shared upload list before finishing with the
	 * roll-down animation.
	 */
	private void closeEditor() {
		if (loadPicturesTask != null) {
			loadPicturesTask.cancel(true);
		}
		if(uploadManager != null){
			uploadManager.clearData();
		}
		if (imageAdapter != null) {
			imageAdapter = null;
		}
		hideKeyboard();
		finish();
		overridePendingTransition(0, R.anim.roll_down);
	}

	@Override
	public void onBackPressed() {
		closeEditor();
	}
	
	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		submitText = (TextView) findViewById(R.id.feedback_to_director);
		breakfastEdit = (EditText) findViewById(R.id.break_content_up_etit);
		breakfastSnackEdit = (EditText) findViewById(R.id.break_content_down_edit);
		lunchEdit = (EditText) findViewById(R.id.lunch_content_up_etit);
		lunchSnackEdit = (EditText) findViewById(R.id.lunch_content_down_edit);
		supperEdit = (EditText) findViewById(R.id.supper_content_up_etit);
		supperSnackEdit = (EditText) findViewById(R.id.supper_content_down_edit);
		
		imageGrid = (BabyQuanGridView) findViewById(R.id.image_grid);
		// This second lookup replaces the view found for submitText above, so the submit listener
		// in loadData is attached to this view.
		submitText = (TextView) findViewById(R.id.txt_edit_feed);
		topBar.getRightText().setVisibility(View.VISIBLE);
		topBar.getRightText().setText(R.string.ok);
		
	}
	
	@Override
	protected void onPhotosSelected(String[] photoPaths) {
		if(photoPaths != null){
			for(String path:photoPaths){
				// Each path is inserted at index 0, so the last path in the array ends up first.
				PicturesInfo picturesInfo = new PicturesInfo(path, "111");
				pictureInfos.add(0,picturesInfo);
			}
		}
	}
	
	@Override
	protected void loadData() {
		// 点击标题栏左侧事件
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeEditor();
			}

		});
		
		submitText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageBytes = uploadManager.getImageData();
				imageSuffixes = uploadManager.getSuffixArray();
				uploadRecipes(imageBytes, imageSuffixes);
			}
		});
		
		// Taps only matter on the placeholder tile. For example, with three photos plus the
		// placeholder the list size is 4, so tapping position 3 opens the picker; tapping a real
		// photo does nothing.
		imageAdapter.setOnImageClickListener(new ImageGridAdapter.OnImageClickListener() {
			@Override
			public void onImageClick(int position, ImageView view) {
				hideKeyboard();
				if (position < 9) {
					if (position == uploadManager.getImageList().size() - 1
							&& uploadManager.isHaveDefault()) {
						showPickerPopup();
					}
				}
			}
		});

		imageAdapter.setOnDataChangeListener(new ImageGridAdapter.OnDataChangeListener() {
			@Override
			public void onDataChanged(int newSize) {
				// Restores the add tile after the grid changes, but only while fewer than nine
				// entries remain, which caps the grid at nine.
				if( !uploadManager.isHaveDefault()){
					if (uploadManager.getImageList().size() < 9) {
						uploadManager.addDefaultImage();
					} 
				}
				
				if(imageAdapter!=null){
					imageAdapter.notifyDataSetChanged();
				}
			} 
		});
	}
	
	@Override
	protected void onPhotoPicked(String photoPath) {
		super.onPhotoPicked(photoPath);
		Logger.log("photoPath---"+photoPath);
		// Compresses the decoded bitmap here only to log the result.
		Logger.log("bytes[]---"+BitmapUtils.compressToJpegBytes(BitmapFactory.decodeFile(photoPath)));
		PicturesInfo picturesInfo = new PicturesInfo(photoPath, "111");
		pictureInfos.add(0,picturesInfo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("dcc", "forum onActivityResult requestCode=" + requestCode);
		dismissPopup();

		// 23: camera capture
		if (requestCode == 23) {
			if (resultCode == RESULT_OK) {
				globalContext.currentImagePath = cameraPath;
				getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putString("path", cameraPath).commit(); 
				Intent intent = new Intent();
				intent.putExtra("recipes", true);
				intent.setClass(EditWeeklyRecipesActivity.this,BabyquanPhotoSaveScreen.class);
				startActivityForResult(intent, 26);

			} else if (resultCode == RESULT_CANCELED) {
				Log.i("dcc", "get capture cancel");
			} else {
				Log.e("dcc", "get capture error");
			}
		// 24: picture picked from the gallery
		} else if (requestCode == 24) {
			if (resultCode == RESULT_OK) {
				// The gallery path goes through the same save screen. It is stopped with a dialog
				// when the URI cannot be resolved to a file path, and with a toast when the image
				// is already in the upload list.
				Uri u = data.getData();
				globalContext.currentImagePath = getPathFromUri(u);
				if (globalContext.currentImagePath == null) {
					DialogHelper.showMessageDialog(this, true, getString(R.string.ok),
							getString(R.string.pic_error), getString(R.string.tip), new LifecycleCallback() {
								@Override
								public void onStart() {
								}
								@Override
								public void onStop() {
								}
							});
					return;
				} else {
					if (uploadManager.isExistImage(globalContext.currentImagePath)) {
						showToastRes(R.string.select_same_image_tip);
					} else {
						//跳转到保存界面
						Intent intent = new Intent();
						intent.putExtra("recipes", true);
						intent.setClass(EditWeeklyRecipesActivity.this,BabyquanPhotoSaveScreen.class);
						startActivityForResult(intent, 26);	
					}

				}

			} else if (resultCode == RESULT_CANCELED) {
				Log.i("dcc", "get pic cancel");
			} else {
				Log.e("dcc", "get pic error");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_weekly_recipes);
		globalContext = GlobalContext.getInstance();
		uploadManager = UploadImageManager.getInstance();
		userEntity = globalContext.getUserEntity();
		initViews();
		fillRecipeFields();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-adds the placeholder on every return from the picker or save screens, because those
		// screens change the shared list while this one is paused.
		if(!uploadManager.isHaveDefault() && uploadManager.getImageList().size() < 9){
			uploadManager.addDefaultImage();
		}
		if (imageAdapter != null) {
			imageAdapter.notifyDataSetChanged();
		}
	}
	

	public void showPickerPopup() {

		// The popup is built on first use and reused afterwards; later calls only re-show it if it
		// is hidden.
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
		} else {
			popupView = LayoutInflater.from(this).inflate(
					R.layout.upload_pop_window, null);

			((Button) popupView.findViewById(R.id.camera_btn))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {

								dismissPopup();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// A null URI means the image file could not be created, so the
								// toast replaces the launch.
								cameraImageUri = createCameraUri();
								if (cameraImageUri == null) {
									showToastRes(R.string.tip_sdcard_cannot_use);
									return;
								}
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										cameraImageUri);
								startActivityForResult(intent,
										23);
							} else {
								showToastRes(R.string.tip_sdcard_cannot_use);
							}
						}
					});

			((Button) popupView.findViewById(R.id.photos_btn))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {

							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {

								dismissPopup();
								Intent intent = new Intent();
								GlobalContext.getInstance().selectedPaths
										.clear();
								// Subtracts one for the placeholder tile. For example, a list of
								// three photos plus the placeholder tells the selector that three
								// are already chosen.
								intent.putExtra("current_count", uploadManager
										.getImageList().size() - 1);// 多选，总数不能大于9个
								intent.putExtra("recipes", true);
								Log.d("相册选择的图片数目", uploadManager.getImageList()
										.size() - 1
										+ "----");
								// Sets the global selected-path list and recipe flag before
								// launch, since the selector reads them from GlobalContext rather
								// than from the intent.
								GlobalContext.getInstance().recipesMode = true;// 食谱模式
								intent.setClass(EditWeeklyRecipesActivity.this,
										MultiPictureSelectorMenu.class);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							} else {
								showToastRes(R.string.tip_sdcard_cannot_use);
							}

						}
					});

			((Button) popupView.findViewById(R.id.cancel_btn))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});

			popupWindow = new PopupWindow(this);
			popupWindow.setFocusable(true);
			// A background drawable is set along with focusability, so the full-screen popup
			// receives touches outside its buttons and Back.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setContentView(popupView);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Downloads the recipe's existing pictures off the main thread and feeds them into the shared
	 * upload list as if the user had picked them.
	 */
	private class LoadPicturesTask extends AsyncTask<List<String>, Object, List<File>> {
		private final Context context;

		public LoadPicturesTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<File> doInBackground(List<String>... pictureUrls) {
			return decodeImages(pictureUrls);
		}

		protected List<File> decodeImages(List<String>[] pictureUrls) {
			List<File> resultImages = new ArrayList<File>();
			for (String url : pictureUrls[0]) {
				try {
					// get() blocks, which is acceptable only because this runs in doInBackground.
					// The Integer.MIN_VALUE sizes ask Glide for the file at its original size.
					File file = Glide.with(context)
							.load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
					resultImages.add(file);
				} catch (Exception ex) {
					// left out of the grid; onImagesLoaded tells the user
				}
			}
			return resultImages;
		}

		@Override
		protected void onPostExecute(List<File> files) {
			onImagesLoaded(files);
		}

		protected void onImagesLoaded(List<File> files) {
			if (files == null) {
				return;
			}
			// A shorter file list means at least one download failed; the failed ones are skipped,
			// and the user sees one error toast.
			if (files.size() < recipeItem.getPicturesInfos().size()) {
				showCustomToast(R.string.pic_error);
			}
			// Each file is inserted at index 0, so the order is reversed: URLs a then b end up as
			// b, a, ahead of any entries already in the list. Every file is decoded twice, once as
			// a thumbnail and once as scaled upload bytes.
			for (File f : files) {
				imagePath = f.getPath();
				Logger.logTagged("path", imagePath);

				UploadImageInfo temp=  new UploadImageInfo();
				temp.setImagePath(imagePath);
				temp.setThumbnailBitmap(BitmapFactory.decodeFile(imagePath));
				temp.setPickedImage(true);
				temp.setSuffix("jpg");
				temp.setData(BitmapUtils.readScaledBytes(imagePath));
				uploadManager.getImageList().add(0,temp);

			}
			// The adapter is only created here for recipes that have pictures, so loadData must
			// follow it to wire the grid and submit listeners.
			imageAdapter = new ImageGridAdapter(EditWeeklyRecipesActivity.this,
					uploadManager.getImageList());
			imageGrid.setAdapter(imageAdapter);
			loadData();
		}
	}
}
