/*
 * Returns cache folder paths built from the bases in config.StoragePaths, creating each folder
 * when it is asked for and missing.
 */
package com.zentezo.safeschool.utils;

import com.zentezo.safeschool.config.StoragePaths;

import java.io.File;

/**
 * 本地缓存目录（不存在时创建）
 */
public class StorageUtils {

	public static String getCameraDir() {
		return ensureDir(StoragePaths.photoCacheDir);
	}

	public static String getImageDir() {
		return ensureDir(StoragePaths.imageCacheDir);
	}

	public static String getFileDir() {
		return ensureDir(StoragePaths.dataCacheDir);
	}

	public static String getAudioDir() {
		// Plain concatenation, so the result is a subfolder only when cacheDir ends with a
		// separator.
		return ensureDir(StoragePaths.cacheDir + "audio");
	}

	public static String joinPath(String dir, String name) {
		return new File(dir, name).getPath();
	}

	private static String ensureDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}
}
