/*
 * Describes one photo: its numeric id, file path, optional pixel size, thumbnail source and path,
 * display name, and a checked flag that the grid adapter flips on selection. The bucket accessors
 * return the same fields as the thumbnail path and display name getters, and getImagePath returns
 * the same value as getPath.
 */
package com.zentezo.safeschool.photo;

public class PhotoItem {

    private int id;
    private String path;
    private String thumbnailPath;
    private boolean checked = false;

    private int width;
    private int height;
    private String displayName;
    private PhotoThumbnail source;

    public PhotoItem(int id, String path, int width, int height, PhotoThumbnail source, String thumbnailPath, String displayName) {
        this.id = id;
        this.path = path;
        this.width = width;
        this.height = height;
        this.source = source;
        this.thumbnailPath = thumbnailPath;
        this.displayName = displayName;
    }

    public PhotoItem(int id, String path, PhotoThumbnail source, String thumbnailPath, String displayName) {
        // Width and height default to 0 when they are not known.
        this(id, path, 0, 0, source, thumbnailPath, displayName);
    }

    public int getId() {
        return id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImagePath() {
        return path;
    }

    /**
     * The folder list passes the BUCKET_ID as thumbnailPath and the bucket's display name as
     * displayName.
     */
    public String getBucketId() {
        return thumbnailPath;
    }

    public String getBucketName() {
        return displayName;
    }

    public String getFolderPath() {
        // Returns the parent directory of the path, so /a/b/c.jpg gives /a/b; the result is null
        // when the path is null or has no parent.
        return path == null ? null : new java.io.File(path).getParent();
    }
}
