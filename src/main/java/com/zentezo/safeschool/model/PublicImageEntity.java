/*
 * Wraps an error message and a list of PublicImageInfo entries in a Serializable holder.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PublicImageEntity implements Serializable {

	private static final long serialVersionUID = 7097639140508521952L;
	public String errorMsg;
	/**
	 * The list is package-private with no accessor, so only code in this package can reach it, and
	 * it stays null unless assigned.
	 */
	ArrayList<PublicImageInfo> mList;

}
