/*
 * Serializable base that carries a response's result and error code as plain strings; subclasses
 * such as Video add their own fields beside them.
 */
package com.zentezo.safeschool.modules.video.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String result;
	private String errorCode;
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
