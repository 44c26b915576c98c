/*
 * Mutable record of one image: an id and a path given at construction and changeable later, plus a
 * selection flag and a View tied to that selection.
 */
package com.zentezo.safeschool.model;

import android.view.View;

/**
 * 照片实体类
 */
public class ImageItem {

	/** 图片的id **/
	private long imageId;
	/** 图片的路径 **/
	private String imagePath;
	/**
	 * Defaults to false, so every new item starts unselected.
	 */
	private boolean isSelect;
	/**
	 * Starts null, and getSelectView returns null until setSelectView has been called, so callers
	 * must check before using it.
	 */
	private View SelectView=null;
	
	public ImageItem(long imageId, String imagePath) {
		this.imageId = imageId;
		this.imagePath = imagePath;
	}

	public long getImageId() {
		return imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public View getSelectView() {
		return SelectView;
	}
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void setSelectView(View selectView) {
		SelectView = selectView;
	}
}
