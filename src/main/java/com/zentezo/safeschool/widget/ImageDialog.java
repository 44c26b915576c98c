/*
 * Shows a centered dialog previewing the image at imagePath. OK adds the file to MediaStore,
 * cancel deletes the file, and an optional set-cover action calls OnSetCoverListener. The
 * constructor only stores the path and the flag, and onCreate inflates the layout, sizes the
 * window, decodes the image and binds the clicks. Set cover keeps the dialog open, while OK and
 * cancel dismiss it.
 */
package com.zentezo.safeschool.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.safeschool.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 显示图片dialog
 * 
 */
public class ImageDialog extends Dialog implements View.OnClickListener {

	private Bitmap bitmap = null;
	private File imageFile = null;
	private Context context = null;
	private View contentView = null;
	private ImageView imageView = null;
	private String imagePath = null;
	private TextView setCoverView =null;
	private boolean showSetCover = false;
	
	public interface OnSetCoverListener {
		void onSetCover();
	}
	
	/**
	 * When showCover is true, set this before the dialog is shown, since the set-cover tap calls
	 * it directly.
	 */
	private OnSetCoverListener listener;
	
	public ImageDialog(Context context, String imagePath, boolean showCover) {
		super(context);
		getContext().setTheme(R.style.common_image_dialog);
		this.context = context;
		this.imagePath = imagePath;
		this.showSetCover = showCover;
	}

	private void bindListeners() {
		contentView.findViewById(R.id.txt_ok).setOnClickListener(this);
		contentView.findViewById(R.id.txt_cancel).setOnClickListener(this);
		setCoverView.setOnClickListener(this);
	}

	public void setListener(OnSetCoverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cancel:
			// Cancel treats the image as discarded and deletes the file at imagePath.
			if (imageFile.exists()) {
				imageFile.delete();
			}
			dismiss();
			break;
		case R.id.txt_ok:
			if (imageFile.exists()) {
				try {
					// insertImage copies the file into MediaStore; a FileNotFoundException is only
					// logged, and the scan broadcast below still goes out.
					MediaStore.Images.Media.insertImage(getContext()
							.getContentResolver(), imagePath, null, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The scan broadcast asks the media scanner to index the file at its own path.
				getContext().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(imageFile)));
			}
			Toast.makeText(context, R.string.save_img_success,
					Toast.LENGTH_SHORT).show();
			dismiss();
			break;
		case R.id.txt_set_cover:
			listener.onSetCover();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.common_image_dialog, null);
		setContentView(contentView);

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Both sizes come from the shorter screen side: on a 1080×1920 pixel screen the window is
		// 864 wide and 756 high.
		int windowWidth = dm.widthPixels > dm.heightPixels ? dm.heightPixels
				: dm.widthPixels;
		params.width = (int) (windowWidth * 0.8);
		params.height = (int) (windowWidth * 0.7);
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		if (null != imagePath) {
			// decodeFile returns null when the file can't be decoded, and setImageBitmap(null)
			// then shows no image.
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		imageView = (ImageView) contentView.findViewById(R.id.image);
		setCoverView = (TextView) contentView.findViewById(R.id.txt_set_cover);
		imageView.setImageBitmap(bitmap);
		imageFile = new File(imagePath);
		
		if(showSetCover) {
			setCoverView.setVisibility(View.VISIBLE);
		} else {
			setCoverView.setVisibility(View.GONE);
		}
		
		bindListeners();
	}
}
