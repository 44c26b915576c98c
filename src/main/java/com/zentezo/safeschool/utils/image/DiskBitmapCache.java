/*
 * Reads and writes bitmaps as files named saveDir + key + "_", so saveDir needs a trailing
 * separator for the file to land inside it. saveToDisk creates the directory if needed, writes
 * JPEG at quality 100 and deletes the file if an IOException occurs. loadFromDisk returns null
 * when the file is absent or reading it throws.
 */
package com.zentezo.safeschool.utils.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.zentezo.safeschool.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存工具类
 */
public class DiskBitmapCache
{

	public DiskBitmapCache()
	{
	}

	public BitmapDrawable loadFromDisk(String key, String saveDir)
	{
		String state = Environment.getExternalStorageState();
		// Only the unmounted state stops here; other states, such as removed, go on to the file
		// check.
		if (state.equals(Environment.MEDIA_UNMOUNTED))
		{
			return null;
		}
		BitmapDrawable drawable = null;

		File file = new File(saveDir + key + "_");
		if (file.exists())
		{
			try
			{
				FileInputStream inStream = new FileInputStream(file);
				try
				{
					drawable = new BitmapDrawable(inStream);
				}
				finally
				{
					inStream.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return drawable;
	}

	public void saveToDisk(BitmapDrawable drawable, String key, String saveDir)
	{
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_UNMOUNTED))
		{
			return;
		}
		File directory = new File(saveDir);
		if (!directory.exists())
		{
			directory.mkdirs();
		}
		File f = new File(saveDir + key + "_");
		if (f.exists())
		{
			// An existing file is never overwritten, so a new image saved under the same key
			// leaves the old copy in place.
			return;
		}
		FileOutputStream fOut = null;
		try
		{
			f.createNewFile();
			fOut = new FileOutputStream(f);
			Bitmap myBitmap = drawable.getBitmap();
			if (myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut))
			{
				fOut.flush();
			}
			fOut.close();
		}
		catch (IOException e)
		{
			if (fOut != null)
			{
				try
				{
					fOut.close();
				}
				catch (IOException ignored)
				{
				}
			}
			f.delete();
			e.printStackTrace();
			logError(e.toString());
		}

	}

	void logError(String msg)
	{
		Logger.error("异步保存图片", "LocalMemory-----" + msg);
	}
}
