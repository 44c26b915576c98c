/*
 * Builds the album list for choosing photos. On first use a background thread reads thumbnails and
 * JPEG/PNG images from MediaStore, groups the images by bucket id into the shared PhotoManager
 * map, then posts message 1. The main-thread handler turns that map into one PhotoBucket per album
 * and binds it to the list. If the shared map is already filled, no query runs and the handler is
 * triggered directly. Tapping an album stores its bucket id in PhotoManager and opens
 * PhotoSelectActivity; a RESULT_OK from it is passed to this activity's caller and closes this
 * screen.
 */
package com.zentezo.safeschool.photo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.TopBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类用于构建相册列表
 */
public class PhotoBucketsActivity extends BaseActivity {

	/** 图库管理器 */
	private PhotoManager imageManager;
	private TopBarView topBar;

	/** 封装了相册信息的list */
	private List<PhotoBucket> buckets = new ArrayList<PhotoBucket>();

	/** 缩略图集合 */
	private HashMap<Integer, PhotoThumbnail> thumbnailMap = new HashMap<Integer, PhotoThumbnail>();
	/** 相册列表 */
	private ListView bucketList;

	private BucketAdapter bucketAdapter;

	/** 记录选择图片数量 */
	private int selected = 0;
	/** 是否为多选模式 */
	private boolean multiSelect = true;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * ListView even when the message comes from the loader thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Replacing the field matters because item clicks index this same list by row
				// position.
				buckets = buildBuckets(imageManager.getBucketMap());
				bucketAdapter = new BucketAdapter(PhotoBucketsActivity.this,
						buckets, bucketList);
				bucketList.setAdapter(bucketAdapter);
				break;
			}
		}

	};

	/**
	 * 得到全部相册信息
	 * 
	 * @return 相册列表，没有相册时为 null
	 */
	private List<PhotoBucket> buildBuckets(
			HashMap<String, List<PhotoItem>> buckets) {
		Logger.print("dcc", "getBucketImages *");
		List<PhotoBucket> list = null;
		// An empty map gives null, not an empty list.
		if (buckets.size() == 0) {
			return list;
		} else {
			list = new ArrayList<PhotoBucket>();
			// Album order follows the HashMap's iteration, not date or name.
			for (Map.Entry<String, List<PhotoItem>> item : buckets.entrySet()) {
				PhotoBucket bucket = new PhotoBucket();
				List<PhotoItem> images = item.getValue();
				// Each list was created holding one image, so index 0 exists; images arrive newest
				// first, so the cover is the album's most recent photo.
				bucket.setFolderPath(images.get(0).getFolderPath());
				bucket.setTitle(images.get(0).getBucketName());
				bucket.setCount(images.size());
				bucket.setCoverPath(images.get(0).getImagePath());
				bucket.setBucketId(images.get(0).getBucketId()+"");
				list.add(bucket);
			}
			Logger.print("dcc", "getBucketImages **");
		}
		return list;
	}

	private void loadPhotoBuckets() {
		// Without mounted external storage only a toast appears and the list stays empty.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(PhotoBucketsActivity.this, "没有插入存储卡", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Thumbnails must be loaded first because loadPhotoInfo looks each image up in
				// thumbnailMap.
				loadThumbnails();
				loadPhotoInfo();
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	private void loadThumbnails() {
		Logger.print("dcc", "getThumbnailsMap()");
		Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		Cursor cur = getContentResolver().query(uri, null, null, null,
				MediaStore.Images.Thumbnails.IMAGE_ID + " ASC");
		int thumbId = 0;
		int photoId = 0;
		while (cur.moveToNext()) {
			String path = cur.getString(cur
					.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			thumbId = cur.getInt(cur
					.getColumnIndex(MediaStore.Images.Thumbnails._ID));
			photoId = cur.getInt(cur
					.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
			PhotoThumbnail bigImage = new PhotoThumbnail(thumbId, photoId, path);
			// Keyed by image id, so if one image has several thumbnail rows, the last row read
			// replaces the earlier ones.
			thumbnailMap.put(photoId, bigImage);
		}
		cur.close();
		Logger.print("dcc", "getThumbnailsMap() thumbnailsMap.size()="
				+ thumbnailMap.size());
	}

	private void loadPhotoInfo() {
		Logger.print("dcc", "getImagesInfo() *");
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The "desc" sort on DATE_ADDED fills each album's list newest first, which buildBuckets
		// relies on for the cover.
		Cursor cur = getContentResolver().query(uri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" },
				MediaStore.Images.Media.DATE_ADDED + " desc ");

		while (cur.moveToNext()) {
			String path = cur.getString(cur
					.getColumnIndex(MediaStore.Images.Media.DATA));
			int id = cur.getInt(cur
					.getColumnIndex(MediaStore.Images.Media._ID));
			String bucketName = cur
					.getString(cur
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			String bucketId = cur
					.getString(cur
							.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

			PhotoThumbnail bigImage = thumbnailMap.get(id);
			if (bigImage != null) {
				String thumbPath = bigImage.getPath();
				File file = new File(thumbPath);
				// A thumbnail whose file no longer exists is dropped, and the image is stored with
				// a null thumbnail.
				if (!file.exists()) {
					bigImage = null;
				}
			}

			// This is the shared PhotoManager map, filled here on the loader thread and read later
			// by the handler and by other screens through PhotoManager.
			HashMap<String, List<PhotoItem>> buckets = imageManager
					.getBucketMap();
			// The first image of an album creates its list, and later images are appended, so
			// every list holds at least one item.
			if (!buckets.containsKey(bucketId)) {
				List<PhotoItem> images = new ArrayList<PhotoItem>();
				PhotoItem iminfo = new PhotoItem(id, (path), bigImage, bucketId,
						(bucketName));
				images.add(iminfo);
				buckets.put(bucketId, images);
			} else {
				PhotoItem iminfo = new PhotoItem(id, (path), bigImage, bucketId,
						(bucketName));
				buckets.get(bucketId).add(iminfo);
			}
		}
		cur.close();
	}

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.printMessage("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bucket_list);
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(getString(R.string.photo_album));
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		imageManager = PhotoManager.getInstance();
		// A filled map from an earlier visit is reused as-is, so images added since then do not
		// appear.
		if (imageManager.getBucketMap().size() <= 0) {
			loadPhotoBuckets();
		} else {
			// The message is handled only after onCreate returns, so bucketList is already
			// assigned by the time the handler uses it.
			handler.sendEmptyMessage(1);
		}
		bucketList = (ListView) findViewById(R.id.bucket_lv);
		readIntentExtras();
		bucketList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes buckets, the same list the adapter shows. The
						// bucket map is keyed by BUCKET_ID.
						imageManager.setBucketName(buckets.get(position)
								.getBucketId());
						Intent intent = new Intent(PhotoBucketsActivity.this,
								PhotoSelectActivity.class);
						intent.putExtra("current_selected", selected);
						intent.putExtra("photo_is_multi_select", multiSelect);
						// Request code 100 is the only one onActivityResult acts on.
						startActivityForResult(intent, 100);
					}
				});
	}

	/**
	 * 从启动的 Intent 中读取已选数量和是否多选
	 */
	public void readIntentExtras() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// The defaults are no photos selected yet and multi-select on.
			selected = intent.getIntExtra("current_selected", 0);
			multiSelect = intent.getBooleanExtra("photo_is_multi_select", true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel or any other result leaves this list open so another album can be chosen.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void loadData() {
	}

}
