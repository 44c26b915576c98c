/*
 * Pairs an int position with a View in public fields that the constructor sets and callers read or
 * change directly.
 */
package com.zentezo.safeschool.model;

import android.view.View;

/**
 * 图片ImageView Tag，用来辨别图片的序号以及checkbox控件
 */
public class ImageTagInfo {
	public int postion;
	public View cell;

	public ImageTagInfo(int postion, View cell) {
		this.postion = postion;
		this.cell = cell;
	}
}
