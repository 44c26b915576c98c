/*
 * Downloads web URLs to files in the app's file directory and hands their local paths to
 * LoadCallback listeners, keeping a static URL-to-CacheEntry map that is trimmed by last access.
 * load answers local files and cache hits at once on the calling thread. On a miss it queues a
 * PendingRequest, stores a path-less placeholder entry, and starts a thread that runs downloadFile
 * and stores the result. That thread posts what 1 or what 0 to a Handler made on the calling
 * thread, whose handleMessage trims the map and then notifies and removes every queued request for
 * the same URL. Because that Handler is created inside load, a miss must happen on a thread with a
 * Looper.
 */
package com.zentezo.safeschool.cache;

import android.os.Handler;
import android.os.Message;

import com.zentezo.safeschool.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.obnolio.afinal.utils.Utils;

public class UrlCache {
    /**
     * Upper bound in KB for computeSizeKb; trimToSize evicts entries until the sum is at or below
     * it. It is static, so a change affects every instance.
     */
    public static int maxSizeKb=1024;

    /**
     * Shared by all instances and keyed by the exact request URL. An entry with a null path is not
     * served as a hit. Download threads write it while the Looper thread reads it.
     */
    private static Map<String, CacheEntry> cacheEntries = new ConcurrentHashMap<String, CacheEntry>();
    /**
     * Callbacks waiting on downloads, shared by all instances. Each download's Handler answers
     * every queued request whose URL matches its own, so one download can answer requests queued
     * by other load calls.
     */
    private static PendingRequestList<PendingRequest> pendingRequests = new PendingRequestList<PendingRequest>();

    /**
     * Millisecond timestamp of this instance's latest miss, copied into the PendingRequest as its
     * id; two misses in the same millisecond get equal ids.
     */
    private String requestId;

    /**
     * Joins the file directory with Utils.getUrlFileName of the URL and appends an underscore, so
     * a given URL always maps to the same file and a new download overwrites it.
     */
    private String getCachePath(String url){
        return StorageUtils.joinPath(StorageUtils.getFileDir(), Utils.getUrlFileName(url))+"_";
    }
    /**
     * Copies the response body byte by byte through 8 KB buffers into the file from getCachePath.
     * It returns the absolute path only after the whole stream is read. Any exception from
     * connecting or reading is printed and yields null, which load reports as a failed download.
     */
    private String downloadFile(URL url) {
        String result = null;
        File file = new File(getCachePath(url.toString()));
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            bis = new BufferedInputStream(is, 8192);
            bos = new BufferedOutputStream(new FileOutputStream(file), 8192);
            for (int b = -1; (b = bis.read()) != -1;) {
                bos.write(b);
            }
            result = file.getAbsolutePath();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            // Closing flushes the buffered tail, and this runs before the returned path reaches
            // the caller, so the file is complete by then.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 超出容量时移除最久未访问的缓存项
    private static void trimToSize() {
        // Each pass removes one entry, so the loop stops once the sum reaches maxSizeKb or below;
        // an empty map sums to 0 and ends it.
        while (computeSizeKb() > maxSizeKb) {
            Map.Entry<String, CacheEntry> toDelete = null;
            for (Map.Entry<String, CacheEntry> entry : cacheEntries.entrySet()) {
                if(toDelete==null){
                    toDelete=entry;
                }
                // The strict comparison keeps the first entry met when two entries share the
                // smallest lastAccess. Only the map entry is dropped; nothing here touches the
                // file on disk.
                if (toDelete.getValue().lastAccess > entry.getValue().lastAccess) {
                    toDelete = entry;
                }
            }
            cacheEntries.remove(toDelete.getKey());
        }
    }

    /**
     * Sums the byte length of each stored path string, not the size of the downloaded files, then
     * rounds down to KB: 1500 bytes of paths give 1, and 1023 give 0. Placeholders with a null
     * path add nothing.
     */
    private static int computeSizeKb() {
        int sizeKb=0;
        for(Map.Entry<String,CacheEntry> entry:cacheEntries.entrySet()){
            String path=entry.getValue().path;
            if(path!=null){
                sizeKb+=path.getBytes().length;
            }
        }
        return sizeKb/1024;
    }

    /**
     * For non-web input and cache hits, the callback runs before load returns; for a miss it runs
     * later through the Handler. Returns this for chaining.
     */
    public UrlCache load(final String requestUrl, LoadCallback callback) {
        if (!Utils.isWebUrl(requestUrl)) {
            // A non-web string is treated as a local path and returned unchanged, with nothing
            // cached or queued.
            if(Utils.isFileExists(requestUrl)){
                //如果是本地文件则直接通知客户端成功。
                callback.onSuccess(requestUrl, requestUrl);
            }else {
                callback.onFailure(requestUrl, requestUrl + " is an invalid URL");
            }
            return this;
        }
        requestId = Calendar.getInstance().getTimeInMillis() + "";
        // A placeholder from an earlier miss has a null path, so loading a URL that is still
        // downloading is also a miss and starts another download.
        if (cacheEntries.containsKey(requestUrl)&&cacheEntries.get(requestUrl).path!=null) {
            cacheEntries.get(requestUrl).lastAccess = Calendar.getInstance().getTimeInMillis();
            callback.onSuccess(requestUrl, cacheEntries.get(requestUrl).path);
        } else {
            // Only a request that waits for the download is queued.
            pendingRequests.add(new PendingRequest(requestId,requestUrl, callback));
            // The placeholder reserves the key and takes part in trimming by lastAccess while the
            // download runs.
            cacheEntries.put(requestUrl,new CacheEntry());
            cacheEntries.get(requestUrl).lastAccess=Calendar.getInstance().getTimeInMillis();
            // The no-argument Handler binds to the calling thread's Looper, so callbacks for
            // misses run on the thread that called load.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Trimming runs here after each finished download, so the map can exceed
                    // maxSizeKb only until the next message.
                    trimToSize();
                    if (pendingRequests.size() == 0) {
                        return;
                    }
                    List<PendingRequest> donePendingRequests=new ArrayList<PendingRequest>();
                    try {
                        for (int i = 0; i < pendingRequests.size(); i++) {
                            // Matching ignores case here, while the cacheEntries key lookup is
                            // case-sensitive.
                            if (pendingRequests.get(i).url.equalsIgnoreCase(requestUrl)) {
                                try{
                                    // what 0 carries the error text in obj; any other value means
                                    // the path is now in cacheEntries.
                                    if (msg.what == 0) {
                                        ((LoadCallback) pendingRequests.get(i).callback).onFailure(requestUrl, msg.obj.toString());
                                    } else {
                                        try{
                                            ((LoadCallback) pendingRequests.get(i).callback).onSuccess(requestUrl, cacheEntries.get(requestUrl).path);
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                            ((LoadCallback) pendingRequests.get(i).callback).onFailure(requestUrl, ex.getMessage());
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // The request is collected even when its callback threw, so it is
                                // not notified again.
                                donePendingRequests.add(pendingRequests.get(i));
                            }
                        }
                        // Removal waits until after the loop so the index-based pass is not
                        // shifted midway.
                        pendingRequests.removeAll(donePendingRequests);
                        donePendingRequests.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread() {
                @Override
                public void run() {
                    // For URLs of 5 characters or fewer, no download and no message happen, so
                    // their queued requests stay pending.
                    if (requestUrl != null && requestUrl.length() > 5) {
                        URL url;
                        try {
                            // A malformed URL throws MalformedURLException, which is an
                            // IOException, and is reported as a failure.
                            url = new URL(requestUrl);
                            // downloadFile swallows its own errors and returns a null path, which
                            // is sent on as a failure.
                            CacheEntry entry = new CacheEntry(downloadFile(url));
                            // The entry is stored even when the path is null, replacing the
                            // placeholder, so a later load of this URL is a miss and downloads
                            // again.
                            cacheEntries.put(requestUrl,entry);
                            if (entry.path == null) {
                                throw new IOException(requestUrl + " could not be downloaded");
                            }
                            // Sent only after the entry is in the map, so handleMessage can read
                            // the path.
                            handler.sendEmptyMessage(1);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message msg=new Message();
                            msg.what=0;
                            msg.obj=e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }
                }
            }.start();
        }
        return this;
    }

}
