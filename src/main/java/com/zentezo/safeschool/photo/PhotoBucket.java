/*
 * Holds one photo folder for the folder list: its id, title, cover image path, folder path and
 * photo count, all set through setters with no checks. BucketAdapter parses the bucket id as a
 * long, so the id must be numeric.
 */
package com.zentezo.safeschool.photo;

/**
 * 相簿列表项
 */
public class PhotoBucket {
    private String coverPath;
    private String title;
    private String bucketId;
    private int count;
    private String folderPath;


    public String getBucketId() {
        return bucketId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public int getCount() {
        return count;
    }

    public void setFolderPath(String path) {
        this.folderPath = path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setTitle(String folderName) {
        this.title = folderName;
    }

    public String getTitle() {
        return title;
    }

    public void setCoverPath(String str) {
        this.coverPath = str;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
