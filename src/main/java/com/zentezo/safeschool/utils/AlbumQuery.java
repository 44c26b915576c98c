/*
 * Builds the list of photo albums from the MediaStore external images table. loadAlbums runs one
 * grouped query that returns one row per bucket, then calls loadAlbumCover on each bucket to count
 * its usable images and pick a cover. Buckets with no usable image are dropped, and the caller's
 * list is cleared, refilled and returned.
 */
package com.zentezo.safeschool.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zentezo.safeschool.model.AlbumItem;

import java.io.File;
import java.util.List;

public class AlbumQuery {

	/**
	 * The third column is a per-bucket image count; the "3 DESC" sort in loadAlbums uses it to put
	 * the largest buckets first.
	 */
	private static final String[] ALBUM_PROJECTION = {
		MediaStore.Images.Media.BUCKET_ID,
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		"COUNT(" + MediaStore.Images.Media._ID + ") ",
		};
	
	private static final String[] IMAGE_PROJECTION = {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media.SIZE,
		};
	
	public static List<AlbumItem> loadAlbums(Context context, List<AlbumItem> list){
		List<AlbumItem> albums = null;
		Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = context.getContentResolver();
		// The selection closes the provider's WHERE parentheses and adds a GROUP BY on the bucket
		// id, which is how one query yields a single row per bucket.
		Cursor cursor = cr.query(imagesUri, ALBUM_PROJECTION, 
				MediaStore.Images.Media.BUCKET_ID + "!=0" 
				+ ") GROUP BY (" + MediaStore.Images.Media.BUCKET_ID + " ", null, 
				"3 DESC");
		// A null cursor returns null and leaves the caller's list untouched; otherwise the value
		// returned is the same list object that was passed in.
		if(cursor != null) {
			list.clear();
			try {
				if(cursor.moveToFirst()){
					do{
						long bucketId = cursor.getLong(0);
						String bucketName = cursor.getString(1);
						AlbumItem tempItem = new AlbumItem();
						tempItem.fileFolderName = bucketName;
						tempItem.bucket_id = bucketId;
						loadAlbumCover(context, bucketId, tempItem);		
						// The count here comes from loadAlbumCover's scan, not from the grouped
						// COUNT column, so a bucket whose files are all missing, empty, or neither
						// JPEG nor PNG is skipped.
						if(tempItem.getCount() > 0){
							list.add(tempItem);
							tempItem.fileFolderName = bucketName;
							tempItem.bucket_id = bucketId;
						}
					} while(cursor.moveToNext());
				}
				albums = list;
			} finally {
				cursor.close();
			}
		}
		return albums;
	}
	
	private static void loadAlbumCover(Context context, long bucketId, AlbumItem tempItem){
		ContentResolver contentResolver = context.getContentResolver();
			
		StringBuffer buffer = new StringBuffer();
		buffer.append(MediaStore.Images.Media.BUCKET_ID + " in (");
		buffer.append(bucketId);
		buffer.append(")");
		String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";
		// Sorted newest first by DATE_TAKEN, so the first usable image becomes the cover.
		Cursor cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				IMAGE_PROJECTION, buffer.toString(), null, order);
		try {
			if(cur.moveToFirst()){
				int count = 0;
				do {
					String path = cur.getString(1);
					int size = cur.getInt(2);
					ImageFormat format = BitmapUtils.getImageFormat(path);
					File file = new File(path);
					// continue inside a do-while jumps to the moveToNext() test, so skipped rows
					// still advance the cursor. For example, 5 rows with one missing file and one
					// image that is neither JPEG nor PNG end with count 3.
					if(!file.exists() || size <= 0){
						continue;
					} else if(format != ImageFormat.JPEG 
							&& format != ImageFormat.PNG){
						continue;
					}
					count++;
					// The cover is taken from the first row that passes the checks; later rows
					// leave it alone once the id and path are set.
					if(tempItem.image_id <= 0 
							|| tempItem.imagepath == null){
						tempItem.image_id = cur.getLong(0);
						tempItem.imagepath = path;
						Logger.b("相册的封面", tempItem.image_id + "----" 
								+ tempItem.imagepath);
					}
				}while(cur.moveToNext());
				// count is written only when the cursor has at least one row.
				tempItem.count = count;
			}
		} finally {
			cur.close();
		}
		
	}
	
}
