/*
 * Turns a Uri into a local file path: file-scheme Uris give their own path, and any other is
 * queried for the MediaStore DATA column. A null uri, a failed query or an empty cursor all give
 * null.
 */
package com.zentezo.safeschool.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Uri 转本地文件路径
 */
public class UriUtils {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// A provider without the DATA column makes getColumnIndexOrThrow throw, which the
				// catch below turns into a null result.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * uri 指向的本地文件是否存在
	 */
	public static boolean isPathValid(Context context, Uri uri) {
		String path = getPath(context, uri);
		return path != null && new File(path).exists();
	}
}
