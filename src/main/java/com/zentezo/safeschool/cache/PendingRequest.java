/*
 * Holds one queued UrlCache load call: its id, its URL, and the callback that UrlCache casts to
 * LoadCallback.
 */
package com.zentezo.safeschool.cache;

public class PendingRequest {
    public PendingRequest(String id,String url, Object callback) {
        this.url = url;
        this.callback = callback;
        this.id=id;
    }

    public String url;
    public Object callback;
    public String id;
}
