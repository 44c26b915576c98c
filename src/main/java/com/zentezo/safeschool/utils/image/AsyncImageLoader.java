/*
 * Loads images by URL through three tiers: a memory LruCache keyed by URL, files in the image
 * cache directory keyed by StoragePaths.toCacheKey, and a network download. loadDrawable returns a
 * memory hit at once. On a miss it returns null while one of five worker threads tries disk, then
 * network, queues new downloads for saving, fills the memory cache and posts the drawable through
 * a Handler to the ImageCallback. getInstance must run first, since only it creates the shared
 * memory cache.
 */
package com.zentezo.safeschool.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.StoragePaths;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步获取网络图片
 */
public class AsyncImageLoader
{
    private static AsyncImageLoader instance = null;

    private ExecutorService executor;

    private DiskBitmapCache diskCache;

    public static Map<String, SoftReference<Bitmap>> softReferenceCache = new HashMap<String, SoftReference<Bitmap>>();

    private static LruCache<String, Bitmap> memoryCache;

    public AsyncImageLoader()
    {
        executor = Executors.newFixedThreadPool(5);
        diskCache = new DiskBitmapCache();
    }

    public static AsyncImageLoader getInstance()
    {
        if (instance == null)
        {
            instance = new AsyncImageLoader();

            // Heap limit in kilobytes, matching the unit of sizeOf: a 64 MB heap gives 65,536 and
            // thus a 16,384 KB cache.
            final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/4th of the available memory for this memory cache.
            final int cacheSize = memClass / 4;

            memoryCache = new LruCache<String, Bitmap>(cacheSize)
            {
                @Override
                protected int sizeOf(String url, Bitmap bitmap)
                {
                    return calculateSize(url, bitmap);
                }

                protected int calculateSize(String url, Bitmap bitmap)
                {
                    // Integer division floors the size: a 100x100 ARGB_8888 bitmap has 400 row
                    // bytes, so its 40,000 bytes count as 39 KB.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };

        }

        return instance;
    }

    public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback)
    {
        // 先从内存缓存获取图片
        Bitmap soft = memoryCache.get(imageUrl);

        // The no-argument Handler binds to the calling thread's Looper, so loadDrawable must be
        // called on a Looper thread, normally the main thread, and the callback runs there.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                imageCallback.onImageLoaded((Drawable) message.obj, imageView, imageUrl);
            }
        };

        if (soft == null)
        {
            executor.submit(new Runnable()
            {
                BitmapDrawable drawable = null;

                @Override
                public void run()
                {
                    // 先从SD卡读取，没有则下载并异步保存到SD卡，再缓存到内存
                    drawable = diskCache.loadFromDisk(StoragePaths.toCacheKey(imageUrl),
                            com.zentezo.safeschool.config.StoragePaths.imageCacheDir);
                    if (drawable == null)
                    {
                        drawable = (BitmapDrawable) downloadDrawable(imageUrl);
                        // A failed download caches nothing and never calls the callback, so the
                        // view keeps whatever loadImage set.
                        if (drawable == null)
                        {
                            return;
                        }
                        // The write is queued on AsyncBitmapSaver's thread, so this worker does
                        // not wait for it.
                        AsyncBitmapSaver.getInstance().saveAsync(drawable, StoragePaths.toCacheKey(imageUrl),
                                com.zentezo.safeschool.config.StoragePaths.imageCacheDir);
                    }
                    memoryCache.put(imageUrl, drawable.getBitmap());
                    handler.sendMessage(handler.obtainMessage(0, drawable));
                }
            });
        }

        // A hit wraps the cached bitmap in a new drawable and never calls the callback.
        return soft == null ? null : new BitmapDrawable(soft);
    }

    public void loadImage(Context context, final String imageUrl, final ImageView imageView, int defaultImgRes)
    {
        Drawable drawable = loadDrawable(imageUrl, imageView, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Drawable drawable, ImageView imageView, String imageUrl) {
                imageView.setBackgroundDrawable(drawable);
                Logger.debug("AsyncImageLoader.ImageCallback imageLoaded imageUrl=", imageUrl);
            }
        });
        Logger.debug("loadImage url=", imageUrl);
        // Null means a background load is pending, and the placeholder stays until the callback
        // replaces it.
        if (drawable != null) {
            imageView.setBackgroundDrawable(drawable);
        } else {
            imageView.setBackgroundDrawable(context.getResources().getDrawable(
                    defaultImgRes));
        }
    }

    public void removeFromMemory(String url)
    {
        // Only the memory tier is cleared; the disk file remains, so the next load reads the image
        // back from disk.
        if (memoryCache.get(url) != null)
        {
            memoryCache.remove(url);
        }
    }

    protected Drawable downloadDrawable(String url)
    {
        Drawable d = null;
        InputStream is = null;
        try
        {
            is = new URL(url).openStream();
            d = Drawable.createFromStream(is, "src");
        }
        catch (Exception e)
        {
            d = Drawable.createFromStream(null, "src");
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return d;
    }

    // 提供一个回调接口用来重绘视图
    public interface ImageCallback
    {
        /**
         * Runs on the thread that created the Handler in loadDrawable, receiving the view and URL
         * that were passed to loadDrawable.
         */
        public void onImageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
    }

}
