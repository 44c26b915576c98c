package com.zentezo.safeschool;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Plays the phone's picture gallery (Android's media provider) for the tests: pictures added here are JPEG
 * files in external storage, listed by content://media/external/images/media with their id, path, album
 * (bucket id and name), size and dates, and their small copies by content://media/external/images/thumbnails,
 * for the selections and sort orders apps of its time send. As the media provider it also takes new pictures
 * (insert, written through their uri, listed once no longer pending) and scans files (scan_file) for Android's
 * own use: an app of an old target that hands the camera a file:// uri has it turned into the file's content uri.
 */
public class PhoneGallery extends ContentProvider {

	private static SQLiteDatabase db;

	/** The phone's media provider is there (called when the app is launched). */
	public static void install() {
		if (db == null) {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key autoincrement, _data text, bucket_id integer,"
					+ " bucket_display_name text, _size integer, datetaken integer, date_added integer, mime_type text,"
					+ " _display_name text, is_pending integer default 0)");
			db.execSQL("create table thumbnails (_id integer primary key autoincrement, _data text, image_id integer,"
					+ " kind integer)");
			db.execSQL("create table files (_id integer primary key autoincrement, _data text)");
		}
		Robolectric.setupContentProvider(PhoneGallery.class, "media");
	}

	/** Adds a picture of one colour, w×h, to the album and returns its file. */
	public static File add(String album, String name, int w, int h, int rgb) {
		install();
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

	/** The camera app takes a picture of one colour, w×h, into the uri it was handed. */
	public static void shoot(Uri out, int w, int h, int rgb) {
		try (OutputStream s = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
			s.write(jpeg(w, h, rgb));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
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

	private static String table(Uri uri) {
		String path = uri.getPath();
		return path.startsWith("/external/images/media") ? "images" : path.startsWith("/external/images/thumbnails")
				? "thumbnails" : path.startsWith("/external/file") ? "files" : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (table(uri) == null) {
			return null;
		}
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();
		q.setTables(table(uri));
		if (!uri.getLastPathSegment().matches("media|thumbnails|file")) {
			q.appendWhere("_id=" + ContentUris.parseId(uri));
		} else if ("images".equals(table(uri))) {
			q.appendWhere("is_pending=0"); // a picture still being written isn't listed
		}
		return q.query(db, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** A new picture (MediaStore.insertImage): a pending JPEG file in Pictures, under the name it is given. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		ContentValues v = new ContentValues();
		v.put("_display_name", values.getAsString("_display_name"));
		v.put("_data", new File(dir, values.getAsString("_display_name") + "_" + System.nanoTime() + ".jpg").getPath());
		v.put("bucket_id", dir.getPath().toLowerCase().hashCode());
		v.put("bucket_display_name", dir.getName());
		v.put("datetaken", System.currentTimeMillis());
		v.put("date_added", values.getAsLong("date_added"));
		v.put("mime_type", values.getAsString("mime_type"));
		v.put("is_pending", values.getAsInteger("is_pending"));
		return ContentUris.withAppendedId(uri, db.insert("images", null, v));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), "_id=" + ContentUris.parseId(uri), null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, "_id=" + ContentUris.parseId(uri), null);
	}

	/** The file behind a picture's or a scanned file's uri, opened for the caller. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
			if (c == null || !c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		}
	}

	/** The media scanner (scan_file): the file gets its content uri, handed back as EXTRA_STREAM. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		ContentValues v = new ContentValues();
		v.put("_data", arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(Uri.parse("content://media/external/file"), db.insert("files", null, v)));
		return out;
	}
}
