/*
 * Tracks one image of a topic: its thumbnail and full-size URLs, the local paths they were cached
 * to, and three boolean cache flags. The flags and paths are separate fields. Storing a path sets
 * no flag, and isCached is not kept in step with the other two, so each changes only through its
 * own setter.
 */
package com.zentezo.safeschool.model;

public class TopicImageInfo{

	private String thumbnailUrl;
	private String imageUrl;
	private String thumbnailCachedPath;
	private String imageCachedPath;
	/**
	 * Both per-image flags start false explicitly; isCached also starts false, as the Java
	 * default.
	 */
	private boolean isThumbnailCached = false;
	private boolean isImageCached = false;
	private boolean isCached;

	public TopicImageInfo() {
	}

	/**
	 * After this constructor, both cached paths stay null and all three flags stay false.
	 */
	public TopicImageInfo(String thumbnailUrl, String imageUrl) {
		super();
		this.thumbnailUrl = thumbnailUrl;
		this.imageUrl = imageUrl;
	}
	public String getImageCachedPath() {
		return imageCachedPath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getThumbnailCachedPath() {
		return thumbnailCachedPath;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public boolean isCached() {
		return isCached;
	}

	public boolean isImageCached() {
		return isImageCached;
	}

	public boolean isThumbnailCached() {
		return isThumbnailCached;
	}

	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}

	public void setImageCached(boolean isImageCached) {
		this.isImageCached = isImageCached;
	}

	public void setImageCachedPath(String imageCachedPath) {
		this.imageCachedPath = imageCachedPath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setThumbnailCached(boolean isThumbnailCached) {
		this.isThumbnailCached = isThumbnailCached;
	}

	public void setThumbnailCachedPath(String thumbnailCachedPath) {
		this.thumbnailCachedPath = thumbnailCachedPath;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
}
