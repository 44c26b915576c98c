/*
 * Abstract serializable base class that holds constants shared by its subclasses: a root node name
 * and the UTF-8 charset name.
 */
package com.zentezo.safeschool.entitys.video;

import java.io.Serializable;

/**
 * 基本数据对象，主要定义一些通用的常量
 * 
 */
public abstract class Base implements Serializable {
	public static final String NODE_ROOT = "MESSAGE";
	public static final String UTF8 = "UTF-8";
}
