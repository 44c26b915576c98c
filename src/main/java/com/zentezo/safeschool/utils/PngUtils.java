/*
 * Encodes a bitmap as lossless PNG bytes in memory. If asked, it recycles the bitmap after
 * encoding, so callers must not use it afterwards.
 */
package com.zentezo.safeschool.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class PngUtils {

    public static byte[] toPngBytes(Bitmap bitmap, boolean recycleIt) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycleIt) {
            bitmap.recycle();
        }
        byte[] byteArray = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

}
