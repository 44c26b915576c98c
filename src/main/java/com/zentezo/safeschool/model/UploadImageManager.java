/*
 * Holds the images a user has chosen for a new post, plus the post text, in one shared instance.
 * The list normally ends with an unpicked placeholder slot: the constructor adds one, and
 * clearData() rebuilds the list to that single slot. getImageData and getSuffixArray turn the list
 * into parallel byte and suffix arrays that leave out a trailing placeholder. Other methods count
 * picks, detect a duplicate choice by URI and release bitmap memory.
 */
package com.zentezo.safeschool.model;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题的图片选择集合，单例
 */
public class UploadImageManager {
	private List<UploadImageInfo> imageList = null;
	private static UploadImageManager manager = null;
	private String content;
	private int index = 0;
	private byte[][] imageData=null;
	private String[]  suffixArray=null;
	private UploadImageManager() {
		imageList = new ArrayList<UploadImageInfo>();
		addDefault();
	}
	/**
	 * Created on the first call and returned unchanged afterwards.
	 */
	public static UploadImageManager getInstance() {
		if (manager == null) {
			manager = new UploadImageManager();
		}
		return manager;
	}
	
	/**
	 *  获取byte数组，同时更新后缀名数组
	 * @return byte[][]
	 */
	public byte[][] getImageData() {
		int length ;
		if(imageList.size()<=0){
			return null;
		}
		// 末尾为未选择的默认项时不计入
		UploadImageInfo last_image = imageList.get(imageList.size()-1);
		if(last_image.isPickedImage()){
			length=imageList.size();
		}else{
			length = imageList.size()-1;
		}
		if(length<=0){
			return null;
		}
		// Three slots with the last one unpicked give length 2, so the bytes and suffixes of slots
		// 0 and 1. A list holding only the placeholder returns null. suffixArray is rebuilt here
		// too, so both arrays line up by index.
		imageData = new byte[length][];
		suffixArray = new String[length];
		for (int i = 0; i < length; i++) {
			UploadImageInfo imageInfo=imageList.get(i);
			imageData[i] = imageInfo.getData();
			suffixArray[i] = imageInfo.getSuffix();
		}
		return imageData;
	}

	/**
	 * Same length rule as getImageData but builds only the suffixes, without reading any bytes.
	 */
	public String[] getSuffixArray() {
		int length ;
		if(imageList.size()<=0){
			return null;
		}
		UploadImageInfo last_image = imageList.get(imageList.size()-1);
		if(last_image.isPickedImage()){
			length=imageList.size();
		}else{
			length = imageList.size()-1;
		}
		if(length<=0){
			return null;
		}
		suffixArray = new String[length];
		for (int i = 0; i < length; i++) {
			UploadImageInfo imageInfo=imageList.get(i);
			suffixArray[i] = imageInfo.getSuffix();
		}
		return suffixArray;
	}
	/**
	 * 判断当前文件是否已经选择过
	 * @param uriString
	 * @return boolean
	 */
	public boolean isExistImage(String uriString) {
		boolean flag = false;
		// A null or empty URI never counts as already chosen.
		if(uriString ==null || "".equals(uriString)){
			return flag;
		}
		
		for (int i = 0; i < imageList.size(); i++) {
			String temp = imageList.get(i).getUriString();
			if (uriString.equals(temp)) {
				return true;
			}
		}
		return flag;
	}
	/**
	 * 判断是否存在空白位置（未被填入图片）
	 * @return boolean
	 */
	public boolean isHaveDefault() {
		boolean flag = false;
		// Any unpicked slot makes this true, not only the last one.
		for (int i = 0; i < imageList.size(); i++) {
			if (imageList.get(i).isPickedImage() == false) {
				flag = true;
			}
		}
		return flag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPickedImageCount() {
		int count = 0;
		for (int i = 0; i < imageList.size(); i++) {
			UploadImageInfo image = imageList.get(i);
			if (image.isPickedImage()) {
				count++;
			}
		}
		return count;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<UploadImageInfo> getImageList() {
		return imageList;
	}

	public void setImageList(List<UploadImageInfo> imageList) {
		this.imageList = imageList;
	}

	private void addDefault() {
		UploadImageInfo info = new UploadImageInfo();
		info.setPickedImage(false);//表明为默认状态的图片，等被用户选择后替换为用户所选图片
		imageList.add(info);
	}

	public void addDefaultImage() {
		UploadImageInfo info = new UploadImageInfo();
		info.setPickedImage(false);//表明为默认状态的图片，等被用户选择后替换为用户所选图片
		imageList.add(info);
	}
	
	
	/**
	 * Drops the byte data of one picked slot whose thumbnail bitmap is still live. The slot stays
	 * in the list with its bitmaps, and System.gc only requests a collection.
	 */
	public void clearData(int position){
		UploadImageInfo info = imageList.get(position);
		Bitmap bitmap = info.getThumbnailBitmap();
		if(info.isPickedImage() && bitmap !=null && !bitmap.isRecycled()){
			Log.i("dcc", "data to be recycle when cleardata func");
			info.setData(null);
			System.gc();
		}
	}
	
	
	public void clearData() {
		Log.i("dcc", "clearData");
		content = "";
		// Recycles each live thumbnail of a picked slot before the list is emptied, so those
		// bitmaps can no longer be drawn. A fresh placeholder is then added to restore the
		// starting state.
		for (int i = 0; i < imageList.size(); i++) {
			UploadImageInfo info = imageList.get(i);
			Bitmap bitmap =  info.getThumbnailBitmap();
			if(info.isPickedImage() && bitmap !=null && !bitmap.isRecycled()){
				Log.i("dcc", "bitmap to be recycle when cleardata func");
				bitmap.recycle();
				System.gc();
			}
		}
		imageList.clear();

		addDefault();
	}
	
}
