/*
 * Holds one topic post: ids, author details and role code, text, time, a prefer marker, its
 * comments as TopicCommentInfo objects, its images both as URL arrays and as TopicImageInfo
 * objects, and display-state ints. The four constructors fill different subsets of these fields,
 * and anything a constructor skips keeps its default until a setter fills it. getroleName is the
 * only derived value, and toString dumps most fields, printing the arrays through Arrays.toString.
 */
package com.zentezo.safeschool.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopicInfo {

	private long id;
	private long author;
	private String authorName;
	private String authorUrl;
	private String content;
	private String time;
	private String isPrefer;
	/**
	 * Starts as an empty ArrayList, so getCommentsList returns a list rather than null until
	 * setCommentList replaces it. The getter returns this list itself, so a caller that adds to it
	 * changes this topic.
	 */
	private List<TopicCommentInfo> commentsList = new ArrayList<TopicCommentInfo>();
	/**
	 * Both URL arrays are null unless the eight-argument constructor or the setters supply them,
	 * and nothing here keeps them in step with imagesList.
	 */
	private String[] thumbnailsUrl;
	private String[] imageUrl;
	private List<TopicImageInfo> imagesList = new ArrayList<TopicImageInfo>();
	/**
	 * lines starts at -1 and both show-state fields start at 0; only their setters change them.
	 */
	private int lines = -1;
	private String authorRole;
	private int showCommentState = 0;
	private int showContentState = 0;

	// the second argument is not stored
	public TopicInfo(long id, long topicId, long author, String authorName,
			String authorUrl, String content, String time, String isPrefer,
			String authorRole) {
		this.id = id;
		this.author = author;
		this.authorName = authorName;
		this.authorUrl = authorUrl;
		this.content = content;
		this.time = time;
		this.isPrefer = isPrefer;
		this.authorRole = authorRole;
	}

	/**
	 * Minimal form: authorName, authorUrl, isPrefer, authorRole and both URL arrays stay null.
	 */
	public TopicInfo(long id, long author, String content, String time) {
		this.id = id;
		this.author = author;
		this.content = content;
		this.time = time;
	}

	/**
	 * Matches the nine-argument form without its second argument and without authorRole.
	 */
	public TopicInfo(long id, long author, String authorName, String authorUrl,
			String content, String time, String isPrefer) {
		this.id = id;
		this.author = author;
		this.authorName = authorName;
		this.authorUrl = authorUrl;
		this.content = content;
		this.time = time;
		this.isPrefer = isPrefer;
	}

	/**
	 * The only constructor that takes the URL arrays. It stores the passed arrays themselves, so
	 * later changes the caller makes to them show up here; isPrefer and authorRole stay null.
	 */
	public TopicInfo(long id, long author, String authorName, String authorUrl,
			String content, String time, String[] thumbnailsUrl,
			String[] imageUrl) {
		this.id = id;
		this.author = author;
		this.authorName = authorName;
		this.authorUrl = authorUrl;
		this.content = content;
		this.time = time;
		this.thumbnailsUrl = thumbnailsUrl;
		this.imageUrl = imageUrl;
	}

	public long getAuthor() {
		return author;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorRole() {
		return authorRole;
	}

	public String getAuthorUrl() {
		return authorUrl;
	}

	public List<TopicCommentInfo>  getCommentsList() {
		return commentsList;
	}

	public String getContent() {
		return content;
	}

	public long getId() {
		return id;
	}

	public List<TopicImageInfo> getImagesList() {
		return imagesList;
	}

	/**
	 * The getter and setter are named ImagesUrl while the field is imageUrl; both pass the array
	 * reference through without copying.
	 */
	public String[] getImagesUrl() {
		return imageUrl;
	}

	public String getIsPrefer() {
		return isPrefer;
	}

	public int getLines() {
		return lines;
	}

	public int getShowCommentState() {
		return showCommentState;
	}

	public int getShowContentState() {
		return showContentState;
	}

	public String[] getThumbnailsUrl() {
		return thumbnailsUrl;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Needs authorRole, which only the nine-argument constructor sets; other constructors leave it
	 * null, and this call then returns the empty string. Codes "1" to "4" map to a Chinese role
	 * label, and any other code gives the empty string.
	 */
	public String getroleName() {
		String role = "";
		if (authorRole == null) return role;
		if (authorRole.equalsIgnoreCase("1")) {
			role = "学生";
		} else if (authorRole.equalsIgnoreCase("2")) {
			role = "家长";
		} else if (authorRole.equalsIgnoreCase("3")) {
			role = "教师";
		} else if (authorRole.equalsIgnoreCase("4")) {
			role = "管理员";
		}
		return role;
	}

	public void setAuthor(long author) {
		this.author = author;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setAuthorUrl(String authorUrl) {
		this.authorUrl = authorUrl;
	}

	/**
	 * setCommentList (singular) pairs with getCommentsList; passing null makes the getter return
	 * null afterward.
	 */
	public void setCommentList(List<TopicCommentInfo>  commentsList) {
		this.commentsList = commentsList;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImagesList(List<TopicImageInfo> imagesList) {
		this.imagesList = imagesList;
	}

	public void setImagesUrl(String[] imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIsPrefer(String isPrefer) {
		this.isPrefer = isPrefer;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public void setShowCommentState(int showCommentState) {
		this.showCommentState = showCommentState;
	}

	public void setShowContentState(int showContentState) {
		this.showContentState = showContentState;
	}

	public void setThumbnailsUrl(String[] thumbnailsUrl) {
		this.thumbnailsUrl = thumbnailsUrl;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * commentsList is printed through each TopicCommentInfo.toString, which shows raw content.
	 * lines, authorRole, imagesList and the show states are left out.
	 */
	@Override
	public String toString() {
		return "TopicInfo [id=" + id + ", author=" + author + ", authorName="
				+ authorName + ", authorUrl=" + authorUrl + ",authorUrl="
				+ authorUrl + ",content=" + content + ", thumbnailsUrl="
				+ Arrays.toString(thumbnailsUrl) + ", imagesUrl="
				+ Arrays.toString(imageUrl) + ", time=" + time + ", isPrefer="
				+ isPrefer + ", commentsList=" + commentsList + "]";
	}

}
