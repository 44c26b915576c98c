/*
 * Requests and the cache share one key: the file path, or the media id as text when path is null.
 * A miss returns null and queues a load on a two-thread pool; any non-null bitmap is cached, and
 * the callback gets null when loading failed.
 */
package com.zentezo.safeschool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册缩略图：内存缓存，未命中时后台加载（有路径时解码该文件，否则取系统缩略图），完成后在主线程回调。
 */
public class ThumbnailManager {

	public interface ThumbnailCallback {
		void onThumbnailLoaded(Bitmap bitmap, String path);
	}

	private static ThumbnailManager instance;

	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Pixel memory in bytes, for example 960 * 240 = 230400 for a 240x240 ARGB_8888
			// bitmap.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ThumbnailManager getInstance() {
		if (instance == null) {
			instance = new ThumbnailManager();
		}
		return instance;
	}

	/**
	 * @return 已缓存的缩略图；未缓存时返回 null，加载完成后回调 callback
	 */
	public Bitmap loadThumbnail(Context context, final long id, final String path, final Point size,
			final ThumbnailCallback callback) {
		final String key = path != null ? path : String.valueOf(id);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			return cached;
		}
		final Context appContext = context.getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (path != null) {
					bitmap = ImageUtils.decodeSampledBitmap(path, size.x, size.y);
				} else {
					try {
						bitmap = MediaStore.Images.Thumbnails.getThumbnail(appContext.getContentResolver(), id,
								MediaStore.Images.Thumbnails.MINI_KIND, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// callback must be non-null whenever the cache misses; two misses on one
						// key before the first load ends each run their own load.
						callback.onThumbnailLoaded(result, path);
					}
				});
			}
		});
		return null;
	}

	public void clearMemory() {
		memoryCache.evictAll();
	}
}
