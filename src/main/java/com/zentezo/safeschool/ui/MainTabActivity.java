/*
 * Builds the four-tab main screen. Each page is an activity started through the
 * LocalActivityManager, and that activity's decor view becomes a page of a ViewPager. The TabHost
 * supplies only the bottom indicators and uses KeyRouteActivity as the content of every tab. A tab
 * change recolors the indicators, moves the pager and logs an analytics event; a page selection
 * marks that page's activity foreground, records it in GlobalContext as current and syncs the
 * TabHost. Position n means the same tab in tabClasses, tabIntents, tabTags and pageViews, and the
 * user and ticket round-trip through the saved-instance bundle.
 */
package com.zentezo.safeschool.ui;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.babyguide.NewBabyActivity;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.ui.feed.GrowUpRecordFragment2;
import com.zentezo.safeschool.ui.jxhd.JYHDFragment2;
import com.zentezo.safeschool.ui.jxhd.notification.ShortcutMessageStore;
import com.zentezo.safeschool.ui.more.MoreFragment;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends TabActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Points at the most recently created instance; it is assigned first thing in onCreate.
	 */
	public static MainTabActivity instance = null;


	private TabHost tabHost;
	private TabWidget tabWidget;
	/**
	 * Indexed in parallel with tabClasses and tabTags and filled in initTabs, where entry n starts
	 * the activity for tabTags[n].
	 */
	private Intent[] tabIntents = new Intent[4];
	private Class<?>[] tabClasses = new Class<?>[] { GrowUpRecordFragment2.class, JYHDFragment2.class,
			NewBabyActivity.class, MoreFragment.class };
	/**
	 * These tags are the LocalActivityManager ids used to look up page activities by pager
	 * position; they differ from the TabHost tab ids set in initTabs.
	 */
	private String[] tabTags = { "message", "contact", "class", "config" };
	private ImageView unreadImage;
	/**
	 * A true argument sets the marker on the fourth tab to GONE and false sets it to VISIBLE;
	 * unreadImage is only assigned in initTabs, so this needs onCreate to have run.
	 */
	public void setUnreadVisible(boolean visible){
		unreadImage.setVisibility(visible? View.GONE : View.VISIBLE);
	}

	private NoScrollViewPager viewPager;
	/**
	 * Decor views of the embedded activities in tabTags order; the same list is handed to
	 * TabPagerAdapter, which attaches and detaches these views.
	 */
	private List<View> pageViews;
	private LocalActivityManager localActivityManager;
	private Context context;

	private UserEntity user;

	@SuppressLint("ResourceAsColor")
	private void initTabs() {
		tabHost = getTabHost();
		tabWidget = this.tabHost.getTabWidget();

		// 记录成长
		View v1 = LayoutInflater.from(this).inflate(R.layout.tabhost_widget, null);
		// All four indicators inflate the same layout; the first starts highlighted because the
		// pager starts on page 0.
		final ImageView i1 = (ImageView) v1.findViewById(R.id.tab_image);
		final TextView t1 = (TextView) v1.findViewById(R.id.tab_label);
		t1.setText(getString(R.string.tab_czjl_title));
		t1.setTextColor(getResources().getColor(R.color.bottom_text_pressed_f34d59));
		i1.setImageDrawable(getResources().getDrawable(R.drawable.growup_record_highlight_icon));

		// 互动
		View v2 = LayoutInflater.from(this).inflate(R.layout.tabhost_widget, null);
		final ImageView i2 = (ImageView) v2.findViewById(R.id.tab_image);
		final TextView t2 = (TextView) v2.findViewById(R.id.tab_label);
		t2.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
		t2.setText(getString(R.string.interact_title));
		i2.setImageDrawable(getResources().getDrawable(R.drawable.interaction_icon));

		// 发现
		View v3 = LayoutInflater.from(this).inflate(R.layout.tabhost_widget, null);
		final ImageView i3 = (ImageView) v3.findViewById(R.id.tab_image);
		final TextView t3 = (TextView) v3.findViewById(R.id.tab_label);
		t3.setText(getString(R.string.tab_zsh_title));
		t3.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
		i3.setImageDrawable(getResources().getDrawable(R.drawable.baby_guidance_icon));

		// 我
		View v4 = LayoutInflater.from(this).inflate(R.layout.tabhost_widget, null);
		final ImageView i4 = (ImageView) v4.findViewById(R.id.tab_image);
		// Only the fourth indicator keeps a reference to its unread marker, which setUnreadVisible
		// uses.
		unreadImage = (ImageView) v4.findViewById(R.id.unread_img);
		final TextView t4 = (TextView) v4.findViewById(R.id.tab_label);
		t4.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
		t4.setText(getString(R.string.tab_more_title));
		i4.setImageDrawable(getResources().getDrawable(R.drawable.more_func_icon));

		tabHost.setup();

		// 记录成长
		Intent i11 = new Intent(this, tabClasses[0]);
		tabIntents[0] = i11;

		// 互动交流Contact
		Intent i21 = new Intent(this, tabClasses[1]);
		tabIntents[1] = i21;

		// 发现
		Intent i31 = new Intent(this, tabClasses[2]);
		// Only the third page's intent carries this extra.
		i31.putExtra("flag", 1);
		tabIntents[2] = i31;

		Intent i41 = new Intent(this, tabClasses[3]);
		tabIntents[3] = i41;

		// Starts all four activities up front, each under its tag, so every page view exists
		// before the pager is shown; i pairs tag n with tabIntents[n].
		int i = 0;
		for (String tag : tabTags) {
			pageViews.add(localActivityManager.startActivity(tag, tabIntents[i]).getDecorView());
			i++;
		}

		// Every tab gets this same content intent; what is seen comes from the ViewPager, and this
		// activity only routes key presses to the current page.
		final Intent key = new Intent(this, KeyRouteActivity.class);

		// These tab ids are matched by string in the change listener below, so renaming one means
		// updating both places.
		tabHost.addTab(tabHost.newTabSpec("校园").setIndicator(v1).setContent(key));
		tabHost.addTab(tabHost.newTabSpec("互动").setIndicator(v2).setContent(key));
		tabHost.addTab(tabHost.newTabSpec("发现").setIndicator(v3).setContent(key));
		tabHost.addTab(tabHost.newTabSpec("我").setIndicator(v4).setContent(key));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Each branch highlights one indicator and dims the other three, then moves the
				// pager; when the item actually changes, the pager calls onPageSelected, which
				// updates GlobalContext.
				if (tabId.equals("校园")) {
					i1.setImageDrawable(getResources().getDrawable(R.drawable.growup_record_highlight_icon));
					i2.setImageDrawable(getResources().getDrawable(R.drawable.interaction_icon));
					i3.setImageDrawable(getResources().getDrawable(R.drawable.baby_guidance_icon));
					i4.setImageDrawable(getResources().getDrawable(R.drawable.more_func_icon));
					t1.setTextColor(getResources().getColor(R.color.bottom_text_pressed_f34d59));
					t2.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					t3.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					t4.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					viewPager.setCurrentItem(0);
					com.umeng.analytics.MobclickAgent.onEvent(MainTabActivity.this,"event_tab_school");
				} else if (tabId.equals("互动")) {
					i1.setImageDrawable(getResources().getDrawable(R.drawable.growup_record_icon));
					i2.setImageDrawable(getResources().getDrawable(R.drawable.interaction_highlight_icon));
					i3.setImageDrawable(getResources().getDrawable(R.drawable.baby_guidance_icon));
					i4.setImageDrawable(getResources().getDrawable(R.drawable.more_func_icon));
					t1.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					t2.setTextColor(getResources().getColor(R.color.bottom_text_pressed_f34d59));
					t3.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					t4.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					viewPager.setCurrentItem(1);
					com.umeng.analytics.MobclickAgent.onEvent(MainTabActivity.this,"event_tab_interact");
				} else if (tabId.equals("发现")) {
					i1.setImageDrawable(getResources().getDrawable(R.drawable.growup_record_icon));
					i2.setImageDrawable(getResources().getDrawable(R.drawable.interaction_icon));
					i3.setImageDrawable(getResources().getDrawable(R.drawable.baby_guidance_highlight_icon));
					i4.setImageDrawable(getResources().getDrawable(R.drawable.more_func_icon));
					t1.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					t2.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					t3.setTextColor(getResources().getColor(R.color.bottom_text_pressed_f34d59));
					t4.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					viewPager.setCurrentItem(2);
					com.umeng.analytics.MobclickAgent.onEvent(MainTabActivity.this,"event_tab_found");
				} else if (tabId.equals("我")) {
					i1.setImageDrawable(getResources().getDrawable(R.drawable.growup_record_icon));
					i2.setImageDrawable(getResources().getDrawable(R.drawable.interaction_icon));
					i3.setImageDrawable(getResources().getDrawable(R.drawable.baby_guidance_icon));
					i4.setImageDrawable(getResources().getDrawable(R.drawable.more_func_highlight_icon));
					t1.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					t2.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					t3.setTextColor(getResources().getColor(R.color.bottom_text_color_868ea1));
					t4.setTextColor(getResources().getColor(R.color.bottom_text_pressed_f34d59));
					viewPager.setCurrentItem(3);
					com.umeng.analytics.MobclickAgent.onEvent(MainTabActivity.this,"event_tab_me");
				}
			}
		});

		// Records page 0's activity as current up front, since the pager starts on item 0 without
		// a page-selected event.
		GlobalContext.getInstance().setCurrentActivity(localActivityManager.getActivity(tabTags[0]));
		viewPager.setAdapter(new TabPagerAdapter(pageViews));
		viewPager.setScanScroll(false);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * A null bundle means a fresh start and leaves GlobalContext untouched; otherwise the user and
	 * ticket written by onSaveInstanceState are put back.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Logger.debug("savedInstanceState" + savedInstanceState);
			user = savedInstanceState.getParcelable("user");
			GlobalContext.getInstance().setUserEntity(user);

			String ticket = savedInstanceState.getString("ticket");
			GlobalContext.getInstance().setTicket(ticket);
		}
	}

	private void clearNotifications()
	{
		// Runs on every resume, so queued shortcut messages are dropped each time the main screen
		// comes back.
		ShortcutMessageStore.getInstance().setMode(-1);
		ShortcutMessageStore.getInstance().getMessages().clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		Logger.trace("onCreate");

		// Restoring before super.onCreate puts the user and ticket back in GlobalContext before
		// the user field is read from it again below.
		restoreState(savedInstanceState);
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		context = this;
		user = GlobalContext.getInstance().getUserEntity();
		viewPager = (NoScrollViewPager) findViewById(R.id.vPager);
		// pageViews and localActivityManager must exist before initTabs, which fills the list and
		// starts the page activities.
		pageViews = new ArrayList<View>();
		localActivityManager = this.getLocalActivityManager();

		initTabs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(Logger.TAG, "onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.trace("onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * position indexes tabTags, so it stays in 0 to 3. The shown activity is marked foreground and
	 * made GlobalContext's current activity, which KeyRouteActivity and onResume read.
	 * setCurrentTab then fires the tab listener, which sets the pager to the same item and so does
	 * not loop.
	 */
	@Override
	public void onPageSelected(int position) {
		((BaseActivity) localActivityManager.getActivity(tabTags[position])).markForeground();
		GlobalContext.getInstance().setCurrentActivity(localActivityManager.getActivity(tabTags[position]));
		tabHost.setCurrentTab(position);
	}

	/**
	 * Serves the fixed list of page views. instantiateItem attaches the view at a position and
	 * returns that view as the page key, so isViewFromObject compares by identity, and destroyItem
	 * detaches the view again.
	 */
	private class TabPagerAdapter extends PagerAdapter {
		private List<View> views;

		public TabPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			Logger.debug("dcc", "destroyItem position=" + arg1);
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			Logger.debug("dcc", "instantiateItem position=" + arg1);
			((ViewPager) arg0).addView(views.get(arg1));
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	protected void onPause() {
		Logger.debug("onPause");
		super.onPause();

		// Sets the global background flag on every pause.
		GlobalContext.appBackground = true;
	}

	@Override
	protected void onResume() {
		Logger.debug("onResume");
		super.onResume();
		// Leaves the tabs alone until some page activity is recorded as current. switchToFirstTab
		// is a one-shot request: it is consumed by selecting tab 0 and then reset; otherwise the
		// current page activity is marked foreground again.
		if (GlobalContext.getInstance().getCurrentActivity() != null) {
			if (GlobalContext.getInstance().switchToFirstTab) {
				tabHost.setCurrentTab(0);
				GlobalContext.getInstance().switchToFirstTab = false;
			} else {
				((BaseActivity) GlobalContext.getInstance().getCurrentActivity()).markForeground();
			}
		}

		// Needs GlobalContext to hold a user. The id is turned into a String to look up the coupon
		// flag, which then drives the marker through setUnreadVisible.
		setUnreadVisible(PreferenceStore.getInstance().isCouponRed(GlobalContext.getInstance().getUserEntity().getUserId()+""));
		
		clearNotifications();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys "user" and "ticket" must match those read in restoreState; the user field holds
		// the value read from GlobalContext in onCreate.
		outState.putParcelable("user", user);
		outState.putString("ticket", GlobalContext.getInstance().getTicket());
		super.onSaveInstanceState(outState);
	}
}
