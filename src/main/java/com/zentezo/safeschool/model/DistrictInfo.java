/*
 * Serializable school id and name pair, set through the only constructor and read from public
 * fields.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class DistrictInfo implements Serializable {
	public String school_id;
	public String school_name;
	public DistrictInfo(String school_id, String school_name) {
		super();
		this.school_id = school_id;
		this.school_name = school_name;
	}
	
}
