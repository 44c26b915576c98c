/*
 * Supplies prebuilt recipe feed fragments as pager pages with matching tab titles. Titles are read
 * at the same position as fragments, so the titles list must be at least as long as the fragments
 * list.
 */
package com.zentezo.safeschool.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.SpannableString;

import com.zentezo.safeschool.ui.feed.RecipeFeedFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<RecipeFeedFragment> fragments = new ArrayList<RecipeFeedFragment>();
	// 界面标题
	private List<String> titles = new ArrayList<String>();

	public FeedPagerAdapter(FragmentManager fm, ArrayList<RecipeFeedFragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Wraps the stored title in a new SpannableString on each call; the page count comes from
	 * fragments, not from titles.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return new SpannableString(this.titles.get(position));
	}
}
