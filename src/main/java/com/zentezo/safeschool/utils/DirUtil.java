/*
 * Measures and empties the app cache folder named in config.StoragePaths and formats byte counts
 * for display.
 */
package com.zentezo.safeschool.utils;

import com.zentezo.safeschool.config.StoragePaths;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存目录：大小统计与清理
 */
public class DirUtil {

	public static String getAppCacheDir() {
		return StoragePaths.cacheDir;
	}

	public static long getDirectorySize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			// listFiles gives null for a plain file or a missing path, so a file counts its length
			// and a missing path counts 0.
			return dir.isFile() ? dir.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getDirectorySize(f) : f.length();
		}
		return size;
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Two decimals in the next unit up: 1536 bytes gives "1.50KB", while 1023 stays
			// "1023B".
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 删除缓存目录下的所有文件（保留目录本身）
	 */
	public static void clearAppDir() {
		deleteContents(new File(getAppCacheDir()));
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are emptied first because File.delete removes only an empty directory.
				deleteContents(f);
			}
			f.delete();
		}
	}
}
