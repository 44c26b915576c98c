package com.zentezo.safeschool.model;

/**
 * One week that has recipes, as listed by getAvailableWeeks (Gson keys weekId and weekName).
 */
public class Weeks {

	private int weekId;
	private String weekName;

	public int getWeekId() {
		return weekId;
	}

	public String getWeekName() {
		return weekName;
	}
}
