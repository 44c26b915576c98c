/*
 * Serializable summary of one photo album: its bucket id, how many images it holds, its folder
 * name, and the id and path of its most recent image. The fields are public and also have getters
 * and setters, so both routes read and write the same state.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class AlbumItem implements Serializable {
    public long bucket_id; //相册ID
    public int count; //相册下图片数量
    public String fileFolderName; //相册名称
    public long image_id; //相册中最近一张图片的ID
    public String imagepath; //相册中最近一张图片的路径


    public long getBucket_id() {
        return this.bucket_id;
    }

    public int getCount() {
        return this.count;
    }


    public String getFileFolderName() {
        return this.fileFolderName;
    }

    public long getImage_id() {
        return this.image_id;
    }

    public String getImagepath() {
        return this.imagepath;
    }

    /**
     * Setters store values as given, with no checks, so count is not kept from being zero or
     * negative.
     */
    public void setBucket_id(long bucketId) {
        this.bucket_id = bucketId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFileFolderName(String fileFolderName) {
        this.fileFolderName = fileFolderName;
    }

    public void setImage_id(long imageId) {
        this.image_id = imageId;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }
}
