package com.zentezo.safeschool;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Plays the phone's picture gallery (Android's media provider) for the tests: pictures added here are JPEG
 * files in external storage, listed by content://media/external/images/media with their id, path, album
 * (bucket id and name), size and dates, and their small copies by content://media/external/images/thumbnails,
 * for the selections and sort orders apps of its time send.
 */
public class PhoneGallery extends ContentProvider {

	private static SQLiteDatabase db;

	/** Adds a picture of one colour, w×h, to the album and returns its file. */
	public static File add(String album, String name, int w, int h, int rgb) {
		if (db == null) {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key autoincrement, _data text, bucket_id integer,"
					+ " bucket_display_name text, _size integer, datetaken integer, date_added integer, mime_type text)");
			db.execSQL("create table thumbnails (_id integer primary key autoincrement, _data text, image_id integer,"
					+ " kind integer)");
			Robolectric.setupContentProvider(PhoneGallery.class, "media");
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album);
		dir.mkdirs();
		File file = new File(dir, name);
		write(file, w, h, rgb);
		ContentValues v = new ContentValues();
		v.put("_data", file.getPath());
		v.put("bucket_id", dir.getPath().toLowerCase().hashCode());
		v.put("bucket_display_name", album);
		v.put("_size", file.length());
		v.put("datetaken", System.currentTimeMillis() + db.compileStatement("select count(*) from images").simpleQueryForLong());
		v.put("date_added", v.getAsLong("datetaken") / 1000);
		v.put("mime_type", "image/jpeg");
		long id = db.insert("images", null, v);
		// the gallery's small copy, as the media scanner makes one
		File thumb = new File(dir.getParentFile(), ".thumbnails/" + id + ".jpg");
		write(thumb, Math.max(1, w / 8), Math.max(1, h / 8), rgb);
		ContentValues t = new ContentValues();
		t.put("_data", thumb.getPath());
		t.put("image_id", id);
		t.put("kind", 1);
		db.insert("thumbnails", null, t);
		return file;
	}

	/** Writes a JPEG picture of one colour, as a camera would. */
	public static void write(File file, int w, int h, int rgb) {
		try {
			file.getParentFile().mkdirs();
			java.nio.file.Files.write(file.toPath(), jpeg(w, h, rgb));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JPEG picture of one colour. */
	public static byte[] jpeg(int w, int h, int rgb) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();
		if (uri.getPath().startsWith("/external/images/media")) {
			q.setTables("images");
		} else if (uri.getPath().startsWith("/external/images/thumbnails")) {
			q.setTables("thumbnails");
		} else {
			return null;
		}
		if (!uri.getLastPathSegment().matches("media|thumbnails")) {
			q.appendWhere("_id=" + ContentUris.parseId(uri));
		}
		return q.query(db, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
