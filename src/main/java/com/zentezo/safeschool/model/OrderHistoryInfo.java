/*
 * Bundles one order record as public, directly assigned fields with no accessors or checks; renew
 * is set to 0 explicitly, the other ints default to 0 and the strings to null.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class OrderHistoryInfo implements Serializable {

	public String orderid;
	public String schoolid;
	public String packName;
	public String code;
	public String endDate;
	public int status;
	public int renew = 0;
	public int expired;
	public String livetime;
	public String price;
	public String orderdate;
	public String channel;
	
}
