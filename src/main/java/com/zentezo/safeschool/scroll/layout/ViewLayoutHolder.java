/*
 * Inflates one layout resource in the constructor and keeps it with the activity, its resources
 * and inflater, so subclasses fetch child views through findView on that root.
 */
package com.zentezo.safeschool.scroll.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ViewLayoutHolder {
	
	protected View view;
	
	protected Resources resources;
	
	protected Context context;
	
	protected Activity activity;

	protected int layoutId;
	
	protected LayoutInflater inflater;
	
	
	/**
	 * Leaves every field null or zero, so getView returns null and findView throws until a
	 * subclass sets view itself.
	 */
	public ViewLayoutHolder() {
	}
	
	public ViewLayoutHolder(Activity activity, int layoutId) {
		this.activity = activity;
		this.context = activity;
		
		this.layoutId = layoutId;
		
		inflater = LayoutInflater.from(context);
		
		view = inflater.inflate(layoutId, null);
		
		resources = context.getResources();
	}
	
	public View getView() {
		return view;
	}
	
	protected View findView(int id) {
		return view.findViewById(id);
	}
	
}
