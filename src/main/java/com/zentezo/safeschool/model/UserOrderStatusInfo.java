/*
 * Serializable record of a numeric status plus end-date, free-days and message strings, all held
 * in public fields.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class UserOrderStatusInfo implements Serializable {

	public int status;
	public String endDate;
	public String freeDays;
	public String message;

}
