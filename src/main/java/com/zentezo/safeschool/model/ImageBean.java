/*
 * Mutable holder for a folder name, an image count and a top image path, each read and written
 * through its own getter and setter.
 */
package com.zentezo.safeschool.model;

public class ImageBean {
	private String folderName;
	/**
	 * Stays 0 until setImageCounts is called; no range check is made, so any int, negative
	 * included, is kept as given.
	 */
	private int imageCounts;
	private String topImagePath;

	public String getFolderName() {
		return folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public String getTopImagePath() {
		return topImagePath;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}
	
}
