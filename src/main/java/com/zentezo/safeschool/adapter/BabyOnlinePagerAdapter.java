/*
 * Feeds a caller-built list of live media player fragments to a view pager. There is one page per
 * fragment, in list order: the pager asks getCount for the page total and getItem for each page's
 * fragment.
 */
package com.zentezo.safeschool.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zentezo.safeschool.ui.babyonline.MediaPlayerLiveFragment;

import java.util.ArrayList;

/**
 * 宝贝在线界面Fragment适配器
 */
public class BabyOnlinePagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<MediaPlayerLiveFragment> fragments = new ArrayList<MediaPlayerLiveFragment>();

	/**
	 * The list passed in replaces the field's initial empty list by reference, so the pages follow
	 * that same list object.
	 */
	public BabyOnlinePagerAdapter(FragmentManager fm, ArrayList<MediaPlayerLiveFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

}
