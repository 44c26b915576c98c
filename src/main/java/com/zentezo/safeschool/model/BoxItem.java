/*
 * Serializable record of a title, content and creation date, all strings. It is built either
 * empty, for filling through setters, or in one step with the three-argument constructor.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class BoxItem implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized copies be read back while the field layout stays
	 * compatible; getSerialversionuid only returns it.
	 */
	private static final long serialVersionUID = 1357389588236561190L;
	private String title;
	private String content;
	private String creatDate;
	
	public BoxItem(){
		
	}
	
	public BoxItem(String title, String content, String creatDate) {
		super();
		this.title = title;
		this.content = content;
		this.creatDate = creatDate;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getContent() {
		return content;
	}
	public String getCreatDate() {
		return creatDate;
	}
	public String getTitle() {
		return title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
