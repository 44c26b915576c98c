/*
 * Serializable pair of a long id and a byte operation code, each public and also reachable through
 * a getter and setter.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class CommentById implements Serializable{

	public long id;
	public byte oper;
	public long getId() {
		return id;
	}
	public byte getOper() {
		return oper;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setOper(byte oper) {
		this.oper = oper;
	}
	
	
	
}
