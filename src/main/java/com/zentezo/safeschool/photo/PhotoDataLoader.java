/*
 * Prepares a picked photo off the UI thread. run decodes the image at the path, writes a scaled
 * copy and a smaller thumbnail into the image cache, reads the scaled copy back as bytes, and
 * hands the bytes and the cached path to the callback. The callback runs on whatever thread runs
 * this Runnable.
 */
package com.zentezo.safeschool.photo;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.zentezo.safeschool.utils.ImageUtils;
import com.zentezo.safeschool.utils.Logger;

import java.io.File;
import java.io.FileInputStream;

public class PhotoDataLoader implements Runnable {
    private String path;
    private Bitmap sourceBitmap;
    private DataCallback callback;

    public PhotoDataLoader(String path, Bitmap sourceBitmap, DataCallback callback) {
        this.path = path;
        this.sourceBitmap = sourceBitmap;
        this.callback = callback;
    }

    private String saveThumbnailFile() {
        Logger.log("dcc", "getSavedFilePath()");
        String filePath = ImageUtils.getCachedImagePath(path, false);
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(path, 720, 720);
        ImageUtils.saveBitmap(bitmap, filePath, 90);

        // The thumbnail takes the size of the bitmap passed to the constructor, so that bitmap
        // must not be null.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        ImageUtils.saveBitmap(thumb, ImageUtils.toThumbnailPath(filePath), 90);
        // Both bitmaps are recycled once they are saved, because only the files are used after
        // this point.
        if (thumb != null && !thumb.isRecycled()) {
            thumb.recycle();
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        Logger.log("dcc", "resultPath=" + filePath);
        return filePath;
    }

    private byte[] readFileBytes(String path) {
        Logger.log("dcc", "getData()");
        byte[] buffer = null;
        try {
            File file = new File(path);
            FileInputStream fin = new FileInputStream(file);
            // If opening the file throws, the exception is printed and null is returned, so
            // callers receive null data instead of an exception.
            buffer = new byte[fin.available()];
            fin.read(buffer);
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer;
    }

    @Override
    public void run() {
        Logger.log("dcc", "PhotoDataRunnable run() start. , path=" + path);
        String resultPath = saveThumbnailFile();
        byte[] buffer = readFileBytes(resultPath);

        if (callback != null) {
            callback.onDataReady(buffer, resultPath);
        }
        Logger.log("dcc", "PhotoDataRunnable run() end. , path=" + path);

    }

    public interface DataCallback {
        public void onDataReady(byte[] data, String path);
    }
}
