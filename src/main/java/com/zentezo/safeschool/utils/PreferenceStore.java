/*
 * Keeps app settings and small cached values in one private SharedPreferences file, reached
 * through a single lazily created instance. Each getter and setter pair shares a key that starts
 * with "ms_". Drafts, recipe data and coupon flags add the notice type, date or coupon code to the
 * key, so each one is stored on its own. Every setter writes with commit(), which saves
 * synchronously on the calling thread, and ignores its boolean result.
 */
package com.zentezo.safeschool.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentezo.safeschool.GlobalContext;

public class PreferenceStore {

	private SharedPreferences prefs;
	private static PreferenceStore instance = null;
	
	/**
	 * Built from GlobalContext.getInstance(), so the first getInstance call needs that application
	 * object to exist.
	 */
	private PreferenceStore() {
		prefs = GlobalContext.getInstance().getSharedPreferences("ms_preference", Context.MODE_PRIVATE);
	}
	
	/**
	 * The second null check, inside the lock, stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static PreferenceStore getInstance() {
		if (instance == null) {
			synchronized (PreferenceStore.class) {
				if (instance == null) {
					instance = new PreferenceStore();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Falls back to defaultDraft when no draft has been saved for this notice type.
	 */
	public String getDraft(String noticeType, String defaultDraft) {
		return prefs.getString("ms_draft_" + noticeType, defaultDraft);
	}
	
	public void saveDraft(String noticeType, String draftJson) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ms_draft_" + noticeType, draftJson);
		editor.commit();
	}
	
	public int getPreNoticeType() {
		// Defaults to notice type 1 when nothing has been stored.
		return prefs.getInt("ms_pre_notice_type", 1);
	}
	public void setPreNoticeType(int type) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ms_pre_notice_type", type);
		editor.commit();
	}
	
	public boolean isPreNoticeTop() {
		return prefs.getBoolean("ms_pre_notice_top", false);
	}
	public void setPreNoticeTop(boolean topStatus) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ms_pre_notice_top", topStatus);
		editor.commit();
	}

	public void setSelectedSchoolId(long schoolId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("ms_pre_notice_selected_school_id", schoolId);
		editor.commit();
	}
	
	public void setCameraPath(String path) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ms_camera_path", path);
		editor.commit();
	}
	
	public String getCameraPath() {
		return prefs.getString("ms_camera_path", "");
	}
	
	/**
	 * Reports true (read) until setNoticeRead stores false.
	 */
	public boolean isNoticeRead() {
		return prefs.getBoolean("ms_notice_is_read", true);
	}
	
	public void setNoticeRead(boolean hasRead) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ms_notice_is_read", hasRead);
		editor.commit();
	}
	
	/**
	 * Each date gets its own key: date "x" is stored under "ms_recipes_version_data_x", and
	 * getRecipesVersionData returns "" for a date that was never saved.
	 */
	public void saveRecipesVersionData(String date ,String versionData) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ms_recipes_version_data_"+date, versionData);
		editor.commit();
	}

	public String getRecipesVersionData( String date){
		return prefs.getString("ms_recipes_version_data_"+ date, "");
	}
	
	/**
	 * A coupon counts as red until setCouponRedStatus stores false for its code.
	 */
	public boolean isCouponRed(String couponCode) {
		return prefs.getBoolean("ms_coupon_red_status_" + couponCode, true);
	}

	public void setCouponRedStatus(boolean red, String couponCode) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ms_coupon_red_status_" + couponCode, red);
		editor.commit();
	}
	public String getCameraToken() {
		return prefs.getString("ms_camera_token", "");
	}
	
	public void setCameraToken(String token) {
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("ms_camera_token", token);
	    editor.commit();
	}
	
	/**
	 * 0 means no token time has been saved.
	 */
	public long getCameraTokenTime() {
		return prefs.getLong("ms_camera_token_time", 0);
	}
	
	public void setCameraTokenTime(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("ms_camera_token_time", time);
		editor.commit();
	}
	public String getWarningInfoLastId() {
		// Returns "0" until setWarningInfoLastId is first called, as WarningInfoActivity does
		// after loading warnings.
		return prefs.getString("ms_warning_info_last_id", "0");
	}
	public void setWarningInfoLastId(String id) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ms_warning_info_last_id", id);
		editor.commit();
	}
	
	public String getCameraLastId() {
		return prefs.getString("ms_camera_last_id","");
	}
	
	public void setCameraLastId(String id) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ms_camera_last_id", id);
		editor.commit();
	}
}
