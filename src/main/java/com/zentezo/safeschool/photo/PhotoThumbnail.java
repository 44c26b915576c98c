package com.zentezo.safeschool.photo;

/**
 * One MediaStore thumbnail row: its own id, the id of the image it belongs to, and its file.
 */
public class PhotoThumbnail {

    private int thumbId;
    private int imageId;
    private String path;

    public PhotoThumbnail(int thumbId, int imageId, String path) {
        this.thumbId = thumbId;
        this.imageId = imageId;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
