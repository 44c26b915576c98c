/*
 * Gives the MD5 hex of a URL as its cache file name and builds paths in a "safeschool" folder
 * under the shared Pictures directory.
 */
package com.zentezo.safeschool.utils;

import android.os.Environment;

import java.io.File;

/**
 * 图片缓存文件名与相册保存路径
 */
public class StoragePaths {

	/**
	 * url 对应的缓存文件名（url 的 MD5）
	 */
	public static String toCacheKey(String url) {
		return Md5Utils.md5(url);
	}

	/**
	 * 保存到相册的目录
	 */
	public static String getSaveDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "safeschool");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	public static String getSavePath(String name) {
		// Goes through getSaveDir, so the folder is created if needed before the path is returned.
		return new File(getSaveDir(), name).getPath();
	}
}
