/*
 * Pairs a downloaded file path with the time it was last used, which UrlCache uses to evict the
 * oldest entries.
 */
package com.zentezo.safeschool.cache;

import java.util.Calendar;

public class CacheEntry{

    public String path;

    public long lastAccess=Calendar.getInstance().getTimeInMillis();

    public CacheEntry() {}

    public CacheEntry(String path){
        this.path=path;
    }
}
