/*
 * Serializable holder for one day's meals: ids, day and date, six meal strings and a list of
 * pictures. Values arrive through the ten-string constructor and can be replaced by setters.
 * getDataArray exposes the six meals as one array in a fixed order.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;

public class WeekDayRecipeItem implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the fields stay compatible; changing
	 * it makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 5469821167029753450L;
	/**
	 * Not set by the constructor, so getPicturesInfos returns null until setPicturesInfos supplies
	 * a list.
	 */
	private List<PicturesInfo> pictures;
	private String id;
	private String recipesId;
	private String day;
	private String date;
	private String breakfast;
	private String breakfastSnack;
	private String lunch;
	private String lunchSnack;
	private String supper;
	private String supperSnack;
	

	/**
	 * The ten strings are positional and all of the same type, so swapping two arguments still
	 * compiles but stores values under the wrong meal or field.
	 */
	public WeekDayRecipeItem(String id, String recipesId, String day,
			String date, String breakfast, String breakfastSnack, String lunch,
			String lunchSnack, String supper, String supperSnack) {
		super();
		this.id = id;
		this.recipesId = recipesId;
		this.day = day;
		this.date = date;
		this.breakfast = breakfast;
		this.breakfastSnack = breakfastSnack;
		this.lunch = lunch;
		this.lunchSnack = lunchSnack;
		this.supper = supper;
		this.supperSnack = supperSnack;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the day
	 */
	public String getDay() {
		return day;
	}

	/**
	 * @return the recipesId
	 */
	public String getRecipesId() {
		return recipesId;
	}

	/**
	 * @return the breakfast
	 */
	public String getBreakfast() {
		return breakfast;
	}

	/**
	 * @return the breakfastSnack
	 */
	public String getBreakfastSnack() {
		return breakfastSnack;
	}

	/**
	 * @return the lunch
	 */
	public String getLunch() {
		return lunch;
	}

	/**
	 * @return the lunchSnack
	 */
	public String getLunchSnack() {
		return lunchSnack;
	}

	/**
	 * @return the supper
	 */
	public String getSupper() {
		return supper;
	}

	/**
	 * @return the supperSnack
	 */
	public String getSupperSnack() {
		return supperSnack;
	}

	/**
	 * @return the array data
	 */
	public String[] getDataArray() {
		// Builds a new array on each call, with index 0 breakfast, 1 breakfastSnack, 2 lunch, 3
		// lunchSnack, 4 supper and 5 supperSnack. Null meals stay null entries, so a caller that
		// indexes by meal depends on this order.
		return new String[] { breakfast, breakfastSnack, lunch, lunchSnack,
				supper, supperSnack };
	}

	public List<PicturesInfo> getPicturesInfos() {
		return pictures;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setBreakfast(String breakfast) {
		this.breakfast = breakfast;
	}

	public void setBreakfastSnack(String breakfastSnack) {
		this.breakfastSnack = breakfastSnack;
	}

	public void setLunch(String lunch) {
		this.lunch = lunch;
	}

	public void setLunchSnack(String lunchSnack) {
		this.lunchSnack = lunchSnack;
	}

	public void setSupper(String supper) {
		this.supper = supper;
	}

	public void setSupperSnack(String supperSnack) {
		this.supperSnack = supperSnack;
	}

	/**
	 * Stores the reference as given, so later changes to the caller's list show through
	 * getPicturesInfos.
	 */
	public void setPicturesInfos(List<PicturesInfo> pictures) {
		this.pictures = pictures;
	}

	public void setRecipesId(String recipesId) {
		this.recipesId = recipesId;
	}
}
