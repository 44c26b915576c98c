/*
 * Sets Glide's global options: images decode as ARGB_8888, and the disk cache is 10 MB, in
 * external cache storage when it is mounted and in internal cache storage otherwise. The memory
 * cache and bitmap pool are 1.2 times the sizes MemorySizeCalculator computes for the device.
 * registerComponents adds nothing.
 */
package com.zentezo.safeschool.utils.glide;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

/**
 * 自定义Glide配置参数
 */
public class SimpleGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 解码格式使用ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // 设置硬盘缓存空间大小和位置
        if ("mounted".equals(Environment.getExternalStorageState())){//优先使用外部存储设备
            // 10 * 1024 * 1024 is 10,485,760 bytes; "mounted" is the value of
            // Environment.MEDIA_MOUNTED, so read-only external storage uses the internal cache
            // instead.
            builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, 10 * 1024 * 1024));//外部缓存目录,空间大小,10M
        }else {
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 10*1024*1024));//内部缓存目录,空间大小,10M
        }

        // 内存缓存和BitmapPool设为默认大小的1.2倍
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // The int cast truncates the product, so a default of 1,000,001 bytes becomes 1,200,001
        // rather than 1,200,001.2.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }
}
