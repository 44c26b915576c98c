/*
 * Fixed paths under the external storage root for the app directory and its cache subfolders. They
 * are resolved once when the class loads, so a later change of storage root is not reflected.
 */
package com.zentezo.safeschool.config;

import android.os.Environment;

/**
 * cached file storage
 *
 */
public class StoragePaths {
	
	public static final String externalStorageDir = String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath());
	
	/**
	 * Each cache path ends in a slash so file names can be appended directly; appDir does not.
	 */
	public static final String cacheDir = externalStorageDir + "/safeschool/cache/";
	
	public static final String imageCacheDir = externalStorageDir + "/safeschool/cache/image/";
	
	public static final String avatarCacheDir = externalStorageDir + "/safeschool/cache/avatar/";
	
	public static final String photoCacheDir = externalStorageDir + "/safeschool/cache/photo/";
	
	public static final String dataCacheDir = externalStorageDir + "/safeschool/cache/data/";
	
	public static final String appDir = externalStorageDir + "/safeschool";
	
}
