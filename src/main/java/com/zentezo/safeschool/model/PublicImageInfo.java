/*
 * Holds the big and small image strings of one image as public fields in a Serializable holder.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class PublicImageInfo implements Serializable{

	private static final long serialVersionUID = 7097639140508521953L;

	public String image_big;
	public String image_small;
	
}
