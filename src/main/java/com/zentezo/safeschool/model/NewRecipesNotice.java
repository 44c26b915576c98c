/*
 * Carries a grade id and grade name with an int version that starts at 0 until setVersion changes
 * it; it has plain accessors only and is not Serializable.
 */
package com.zentezo.safeschool.model;

public class NewRecipesNotice {

	private int version = 0;
	private long grade_id;
	private String grade_name;

	public long getGrade_id() {
		return grade_id;
	}
	public String getGrade_name() {
		return grade_name;
	}
	public int getVersion() {
		return version;
	}
	public void setGrade_id(long grade_id) {
		this.grade_id = grade_id;
	}
	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}
	public void setVersion(int version) {
		this.version = version;
	}
}
