/*
 * Holds one picked photo: its id, the cached file path and bytes produced by the loader, a
 * thumbnail bitmap for the strip, and a processing state. Only the state accessors are
 * synchronized, so a state written on one thread is seen by other threads.
 */
package com.zentezo.safeschool.photo;

import android.graphics.Bitmap;

public class SelectedPhoto {

    private int id;
    private String path;
    private byte[] data;
    private Bitmap thumbnail = null;
    private int state = 0;

    public SelectedPhoto(int id, String path, byte[] data, Bitmap thumbnail) {
        this.id = id;
        this.path = path;
        this.data = data;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public synchronized int getState() {
        return state;
    }


}
