/*
 * An eagerly built singleton holding one shared path, null until set; each setOutputPath replaces
 * the value every caller sees.
 */
package com.zentezo.safeschool.utils;

/**
 * 当前处理中的图片路径（相册选择、裁剪、保存之间传递）
 */
public class OutputPathStore {

	private static final OutputPathStore instance = new OutputPathStore();

	private String outputPath;

	public static OutputPathStore getInstance() {
		return instance;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
}
