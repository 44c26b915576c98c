/*
 * Pairs a school id with a school name as public fields in a Serializable holder.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class SchoolInfo implements Serializable {

	public String school_id;
	public String school_name;
}
