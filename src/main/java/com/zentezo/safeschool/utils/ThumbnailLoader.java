/*
 * Shows gallery thumbnails through the shared ThumbnailManager, tagging each ImageView with its id
 * so a result arriving after the view was reused for another id is dropped.
 */
package com.zentezo.safeschool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

/**
 * 按媒体库图片 id 把缩略图显示到 ImageView（经 ThumbnailManager 加载）
 */
public class ThumbnailLoader {

	private static final Point THUMB_SIZE = new Point(240, 240);

	private final Context context;

	public ThumbnailLoader(Context context) {
		this.context = context;
	}

	/**
	 * 先显示默认图，加载完成且 ImageView 仍对应该 id 时显示缩略图
	 */
	public void displayImage(final ImageView imageView, final String imageId, final Bitmap defaultBitmap) {
		imageView.setTag(imageId);
		// The id must be a decimal number or parseLong throws; the null path makes the manager
		// fetch the system thumbnail by id.
		Bitmap bitmap = ThumbnailManager.getInstance().loadThumbnail(context, Long.parseLong(imageId), null,
				THUMB_SIZE, new ThumbnailManager.ThumbnailCallback() {
					@Override
					public void onThumbnailLoaded(Bitmap bitmap, String path) {
						if (imageId.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap != null ? bitmap : defaultBitmap);
						}
					}
				});
		// A cache hit shows at once and no callback follows; on a miss the default shows until the
		// callback runs.
		imageView.setImageBitmap(bitmap != null ? bitmap : defaultBitmap);
	}

	public void clearCache() {
		ThumbnailManager.getInstance().clearMemory();
	}
}
