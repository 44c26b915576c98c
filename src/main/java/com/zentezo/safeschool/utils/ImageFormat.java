/*
 * Three values; UNKNOWN stands for any content that is neither JPEG nor PNG.
 */
package com.zentezo.safeschool.utils;

/**
 * 图片文件格式（按文件头判断）
 */
public enum ImageFormat {
	JPEG, PNG, UNKNOWN
}
