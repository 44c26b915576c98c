/*
 * Runs disk saves on one background thread. saveAsync queues a task that writes the drawable
 * through a new DiskBitmapCache, so saves happen one at a time in submission order.
 */
package com.zentezo.safeschool.utils.image;

import android.graphics.drawable.BitmapDrawable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步保存图片
 */
public class AsyncBitmapSaver
{

	private static AsyncBitmapSaver instance = null;

	private ExecutorService executor;

	public AsyncBitmapSaver()
	{
		// A single thread keeps file writes from overlapping.
		executor = Executors.newSingleThreadExecutor();
	}

	public static AsyncBitmapSaver getInstance()
	{
		if (instance == null)
		{
			instance = new AsyncBitmapSaver();
		}

		return instance;
	}

	public void saveAsync(final BitmapDrawable drawable, final String key, final String saveDir)
	{

		executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				new DiskBitmapCache().saveToDisk(drawable, key, saveDir);

			}
		});
	}

}
