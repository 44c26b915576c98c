/*
 * Holds a single list of topic images and an index for the whole process, reached through
 * getInstance.
 */
package com.zentezo.safeschool.ui.baobeiquan;

import com.zentezo.safeschool.model.TopicImageInfo;

import java.util.List;

public class TopicImageManager {

	private static TopicImageManager instance = null;

	private List<TopicImageInfo> topicImages;

	private int pageCount = 0;
	
	private int index = 0;

	private TopicImageManager() {
	}

	/**
	 * Creates the instance on first call; every later call returns that same one.
	 */
	public static TopicImageManager getInstance() {

		if (instance == null) {
			instance = new TopicImageManager();
		}
		return instance;

	}
	
	public void setIndex(int index){
		this.index = index;
	}

	public void setTopicImages(List<TopicImageInfo> topicImages) {
		this.topicImages = topicImages;
	}

	public int getIndex() {
		return this.index;
	}

	public List<TopicImageInfo> getTopicImages() {
		return topicImages;
	}
}
