/*
 * Serializable pairing of a kid id with a list of MonthOfKidKaoqin records; the list is stored by
 * reference, so later changes to it show through getMonthOfkid.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;

public class KidsEntity implements Serializable {

	private String kidId;
	private List<MonthOfKidKaoqin> monthOfkid;

	public KidsEntity(List<MonthOfKidKaoqin> monthOfkid, String kidId) {

		this.monthOfkid = monthOfkid;
		this.kidId = kidId;
	}

	public String getKidId() {
		return kidId;
	}

	public List<MonthOfKidKaoqin> getMonthOfkid() {
		return monthOfkid;
	}

	public void setKidId(String kidId) {
		this.kidId = kidId;
	}

	public void setMonthOfkid(List<MonthOfKidKaoqin> monthOfkid) {
		this.monthOfkid = monthOfkid;
	}
}
