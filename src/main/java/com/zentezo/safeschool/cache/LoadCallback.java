/*
 * Receives the outcome of UrlCache.load: a local file path on success or an error message on
 * failure.
 */
package com.zentezo.safeschool.cache;

public interface LoadCallback {
    public void onSuccess(String url,String path);
    public void onFailure(String url,String msg);
}
