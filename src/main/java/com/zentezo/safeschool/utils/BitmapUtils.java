/*
 * Static helpers for bitmaps. They round corners by masking, encode to JPEG, decode bytes, and
 * decode files bounded by the screen size or 800 px through ImageUtils. They also detect a file's
 * format from its first four bytes and save images into the StoragePaths save folder. Most helpers
 * return null, UNKNOWN or false for null input rather than throwing.
 */
package com.zentezo.safeschool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 位图处理
 */
public class BitmapUtils {

	/**
	 * 圆角处理
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The opaque rounded rectangle acts as a mask. SRC_IN then keeps the bitmap's pixels only
		// where the mask has alpha, so the corners come out transparent. This needs the alpha
		// channel of ARGB_8888.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static byte[] compressToJpegBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The output is always JPEG at quality 80, so any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	public static Bitmap decodeBytes(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 按屏幕大小加载照片（含 EXIF 旋转）
	 */
	public static Bitmap decodeCameraPicture(String path, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The image is bounded by the screen's size in pixels.
		return ImageUtils.decodeSampledBitmap(path, metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * 读取缩放后的图片，JPEG 字节（用于上传）
	 */
	public static byte[] readScaledBytes(String path) {
		// This returns null when decoding fails, because compressToJpegBytes passes null straight
		// through.
		return compressToJpegBytes(ImageUtils.decodeSampledBitmap(path, 800, 800));
	}

	public static ImageFormat getImageFormat(String path) {
		if (path == null) {
			return ImageFormat.UNKNOWN;
		}
		byte[] head = new byte[4];
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// A single read may return fewer than four bytes, so any file shorter than four bytes
			// counts as UNKNOWN.
			if (in.read(head) < 4) {
				return ImageFormat.UNKNOWN;
			}
		} catch (IOException e) {
			return ImageFormat.UNKNOWN;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// The & 0xFF is needed because Java bytes are signed, so 0xFF would otherwise read as -1.
		// A JPEG starts with FF D8, and a PNG with 0x89 followed by "PNG".
		if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
			return ImageFormat.JPEG;
		}
		if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
			return ImageFormat.PNG;
		}
		return ImageFormat.UNKNOWN;
	}

	/**
	 * 保存到相册目录，文件名取 name 最后一段
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String name, int quality) {
		if (name == null) {
			return false;
		}
		// lastIndexOf gives -1 when there is no separator, so adding 1 gives 0 and the whole name
		// is used. For example, "a/b/c.jpg" becomes "c.jpg".
		File file = new File(StoragePaths.getSaveDir(), name.substring(name.lastIndexOf(File.separator) + 1));
		return ImageUtils.saveBitmap(bitmap, file.getPath(), quality);
	}
}
