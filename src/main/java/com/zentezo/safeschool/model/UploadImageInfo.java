/*
 * Holds one slot in the image picker for a post: the chosen file's bytes, suffix and URI, optional
 * bitmaps and paths, and a flag that tells a real pick from an empty placeholder.
 */
package com.zentezo.safeschool.model;

import android.graphics.Bitmap;

/**
 * 用户发表内容所选图片的实体类
 */
public class UploadImageInfo {

	private  Bitmap thumbnailBitmap = null;
	private Bitmap imageBitmap = null;
	private String thumbnailPath;
	private String imagePath;
    /**
     * UploadImageManager counts slots by this flag and leaves a trailing unpicked slot out of its
     * byte and suffix arrays.
     */
    private boolean pickedImage;//判断该实体是否被选择
	/**
	 * Raw file bytes gathered by UploadImageManager.getImageData; set to null to drop them while
	 * keeping the slot.
	 */
	private byte[] data;
	private String type;
	private String suffix=null;//文件的后缀名
	private String uriString =null;//当前所选文件的uri
	
	
	
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
	
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Bitmap getThumbnailBitmap() {
		return thumbnailBitmap;
	}
	public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
		this.thumbnailBitmap = thumbnailBitmap;
	}
	
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public String getUriString() {
		return uriString;
	}
	public void setUriString(String uriString) {
		this.uriString = uriString;
	}
	public boolean isPickedImage() {
		return pickedImage;
	}
	public void setPickedImage(boolean pickedImage) {
		this.pickedImage = pickedImage;
	}
	@Override
	public String toString() {
		// Prints only the flag, suffix and URI, leaving out bitmaps and byte data.
		return "UploadImageInfo [pickedImage=" + pickedImage + ", suffix=" + suffix + ", uriString=" + uriString + "]";
	}
	
	
}
