/*
 * Decodes, rotates, downscales and saves photos, and names local image files. decodeSampledBitmap
 * first reads only the bounds, then decodes with a coarse sample size, corrects orientation
 * through readExifRotation and shrinks the result to fit while keeping the aspect ratio. File
 * paths come from StorageUtils directories. Cache names come from an MD5 of the remote path, and
 * toThumbnailPath uses the same suffix scheme as getCachedImagePath.
 */
package com.zentezo.safeschool.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageUtils {

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other value or a read failure
	 * gives 0.
	 */
	public static int readExifRotation(String imageFile) {
		int rotation = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(imageFile);
			switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * 加载适当大小的Bitmap<br/>
	 * 
	 * @param filePath
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int maxWidth, int maxHeight) {

		Bitmap bitmap = null;

		if (filePath == null) {
			return bitmap;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(filePath, options);

		// Non-positive bounds mean the file did not decode, and the method then returns null.
		if (options.outHeight > 0 && options.outWidth > 0) {
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;
			int rotation = 0;
			if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
				// Sample size comes from the larger integer ratio: 4000x3000 into 1000x1000 gives
				// max(4, 3) = 4. The decoder rounds it down to a power of two, so the result can
				// still exceed the bounds and is scaled again below.
				options.inSampleSize = Math.max(options.outWidth / maxWidth, options.outHeight / maxHeight);
				rotation = readExifRotation(filePath);
			} else {
				rotation = readExifRotation(filePath);
			}

			FileInputStream fis = null;
			File file = new File(filePath);
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (fis != null) {
				try {
				bitmap = BitmapFactory.decodeStream(fis, null, options);
				if (rotation > 0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(rotation);
					// After a real decode, outWidth and outHeight hold the decoded size, so the
					// whole bitmap is rotated.
					Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
					if (rotatedBitmap != null) {
						// The unrotated source is recycled only once the rotated copy exists.
						bitmap.recycle();
						bitmap = rotatedBitmap;
					}
				}

				} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
			}

		}

		if (bitmap != null) {
			// 等宽缩放
			int scaledWidth = 0;
			int scaledHeight = 0;
			boolean needScale = false;
			// Fits within the bounds and keeps the aspect ratio: 1000x750 into 800x800 gives
			// factor min(0.8, 1.0) = 0.8, which is 800x600.
			if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
				needScale = true;
				int needWidth = Math.min(bitmap.getWidth(), maxWidth);
				int needHeight = Math.min(bitmap.getHeight(), maxHeight);
				float scaleParam = Math.min((float) needWidth / bitmap.getWidth(), (float) needHeight / bitmap.getHeight());
				scaledWidth = (int) (scaleParam * bitmap.getWidth());
				scaledHeight = (int) (scaleParam * bitmap.getHeight());
			}
			if (needScale) {
				// OPTIONS_RECYCLE_INPUT recycles the old bitmap, so only the returned one may be
				// used afterwards.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, scaledWidth, scaledHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}

		}

		return bitmap;
	}

	/**
	 * 新建一个存储照片的临时文件
	 * 
	 * @return
	 */
	public static File createPhotoFile() {
		// The name is the current local time to the second plus .jpg, inside the camera directory;
		// the file itself is not created here.
		String photoPath = StorageUtils.getCameraDir();
		String path = StorageUtils.joinPath(photoPath, DateUtils.formatWithLocale(new Date(), "yyyyMMddHHmmss") + ".jpg");
		Logger.log(Logger.TAG, "path=" + path);
		return new File(path);
	}

	/**
	 * 获取图片的本地缓存路径
	 * 
	 * @param imgPath
	 * @param isThumb
	 * @return
	 */
	public static String getCachedImagePath(String imgPath, boolean isThumb) {
		// Returns null for null input. Otherwise the MD5 of the path names the file, with a _thumb
		// suffix for thumbnails, and both names end in ".jpg_".
		String filePath = null;
		if (imgPath == null) {
			return null;
		}
		if (isThumb) {
			filePath = StorageUtils.joinPath(StorageUtils.getImageDir(), Md5Utils.md5(imgPath) + "_thumb.jpg_");
		} else {
			filePath = StorageUtils.joinPath(StorageUtils.getImageDir(), Md5Utils.md5(imgPath) + ".jpg_");
		}
		Logger.log("dcc", "filePath=" + filePath);
		return filePath;
	}

	/**
	 * 保存位图到指定路径
	 * 
	 * @param bitmap
	 * @param fileName
	 * @param quality
	 * @return
	 */
	public static boolean saveBitmap(Bitmap bitmap, String fileName, int quality) {
		// Always writes JPEG, whatever the name's extension, and overwrites an existing file.
		// Returns false for a null bitmap or name, a negative quality, a file that cannot be
		// created or opened, or a failed compress.
		boolean result = true;

		if (bitmap == null || fileName == null || quality < 0) {
			result = false;
		} else {
			File file = new File(fileName);
			if (!file.exists()) {
				try {
					result = file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
					result = false;
				}
			}

			if (result) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (fos == null) {
					result = false;
				} else {
					try {
						result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
						result = false;
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 计算缩放后的像素尺寸
	 * 
	 * @param oldSize
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static int[] computeScaledSize(int[] oldSize, int maxWidth, int maxHeight) {
		// Returns null for null input and {0, 0} when the size already fits, which signals that no
		// scaling is needed. Otherwise it applies the same fit rule: {2000, 1000} into 1000x1000
		// gives factor 0.5, so {1000, 500}.
		int[] newSize = null;
		if (oldSize == null) {
			newSize = null;
		} else {
			int old_w = oldSize[0];
			int old_h = oldSize[1];
			int new_w = 0;
			int new_h = 0;

			if (oldSize[0] <= maxWidth && oldSize[1] <= maxHeight) {
				new_w = 0;
				new_h = 0;
			} else {
				float hs = (float) Math.min(old_w, maxWidth) / old_w; // 使用相同的缩放因子
				float vs = (float) Math.min(old_h, maxHeight) / old_h;
				float scaleParam = Math.min(hs, vs);
				new_w = (int) (old_w * scaleParam);
				new_h = (int) (old_h * scaleParam);
			}

			newSize = new int[] { new_w, new_h };
		}

		return newSize;
	}

	public static String toThumbnailPath(String originPath) {
		String thumbPath = null;
		// Depends on the ".jpg_" suffix: "x.jpg_" becomes "x_thumb.jpg_", and every match in the
		// string is replaced.
		thumbPath = originPath != null ? originPath.replace(".jpg_", "_thumb.jpg_") : null;
		return thumbPath;
	}

	/**
	 * 根据指定的imagePath获取旋转矩阵
	 * 
	 * @param picturePath
	 * @return
	 */
	public static Matrix getExifRotationMatrix(String picturePath) {
		// Stays the identity unless the tag is 90, 180 or 270; a missing tag (-1) or a read error
		// also leaves the identity.
		Matrix matrix = new Matrix();
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(picturePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != ExifInterface.ORIENTATION_NORMAL) {
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(90);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.postRotate(180);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.postRotate(270);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return matrix;
	}
}
