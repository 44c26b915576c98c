/*
 * Shows one week of recipes as a row of day tabs over a pager holding one RecipeFeedFragment per
 * recipe item. When the launching intent carries extras, the week, year, class and recipe list
 * come from them, as SelectRecipes sends them; with no extras, loadRecipes posts getRecipes for
 * the current week and builds the same views from the response. In both paths the tab titles are
 * rebuilt from DateUtils dates first, then either the empty state or the pager is shown, and
 * addCurrentTab marks today's tab last. onCreate sets currentTabIndex and the current week before
 * the first load, and onNewIntent and a result for request 1 reload from the intent.
 */
package com.zentezo.safeschool.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.FeedPagerAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.WeekDayRecipeManager;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.model.WeekDayRecipeItem;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.NoScrollViewPager;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * 每周食谱
 * 
 */
public class WeeklyRecipesActivity extends BaseActivity {
	// 日期选择
	private List<String> weekNames = new ArrayList<>();
	/**
	 * One title per day of the shown week, built by loadWeekTabs and used both as plain tab text
	 * in the empty state and as the pager's page titles.
	 */
	private List<String> tabTitles = new ArrayList<>();
	private String currentMonth;
	private LinearLayout noDataLayout;
	private TextView feedbackView;

	// 当前选中日期
	private int currentTabIndex = 0;
	/**
	 * Week taken from the intent extras, 0 when absent; addCurrentTab compares it with weekOfYear
	 * to tell whether the shown week is the current one.
	 */
	private int weekNum = 0;

	/**
	 * Year of the current week, set by initWeekInfo; the year field below holds the year passed in
	 * the extras.
	 */
	private String currentYear;
	private NoScrollViewPager recipesPager;
	/**
	 * One item per pager page; openRecipeEditor picks from it by the pager's current position.
	 */
	private ArrayList<WeekDayRecipeItem> recipes = new ArrayList<WeekDayRecipeItem>();

	private TopBarView topBar;

	private GlobalContext globalContext;

	private UserEntity userEntity;

	private String className;

	private String year;
	private int weekOfYear;
	private ArrayList<RecipeFeedFragment> dayFragments = new ArrayList<RecipeFeedFragment>();
	private FeedPagerAdapter pagerAdapter;
	private TextView classNameView;
	private TextView editButton;
	private TabLayout weekTabs;
	private boolean dataLoaded = false;

	private void showWeekFromExtras(Intent intent) {
		// A null intent does nothing, and an intent without extras falls back to loading the
		// current week from the server.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				weekNum = extras.getInt("weekNum", 0);
				year = extras.getString("year");
				updateTitle(weekNum, year);
				if (tabTitles != null) {
					tabTitles.clear();
				}
				loadWeekTabs(year, weekNum);
				// With data, the pager is built from the passed list and the class name is shown
				// only when it is non-empty; without data, the list is emptied and the tabs are
				// made from tabTitles alone.
				if (extras.getBoolean("hasdata")) {
					recipes = (ArrayList<WeekDayRecipeItem>) extras
							.getSerializable("recipeslist");
					showDataState();
					String intent_classname = extras.getString("classname");
					if (intent_classname == null
							|| "".equalsIgnoreCase(intent_classname))
						;
					else {
						classNameView.setVisibility(View.VISIBLE);
						classNameView.setText(intent_classname);
					}
					setupPager();
				} else {
					if (recipes != null) {
						recipes.clear();
					}
					showEmptyState();
				}
				// Not forced, so today's tab is marked only when the passed year and week are the
				// current ones.
				addCurrentTab(false);
			} else {
				loadRecipes();
			}
		}
	}
	
	/**
	 * getWeekDates gives the dates of the requested week; positions 0 to 6 get the Chinese weekday
	 * mark for Monday through Sunday, a line break, and the month-day text from toChineseMonthDay.
	 */
	private void loadWeekTabs(String year, int weekNum) {
		weekNames = DateUtils
				.getWeekDates(Integer.parseInt(year), weekNum);
		for (int i = 0; i < weekNames.size(); i++) {
			String md = DateUtils.toChineseMonthDay(weekNames.get(i));
			switch (i) {
			case 0:
				tabTitles.add(i, "一\n" + md);
				break;
			case 1:
				tabTitles.add(i, "二\n" + md);
				break;
			case 2:
				tabTitles.add(i, "三\n" + md);
				break;
			case 3:
				tabTitles.add(i, "四\n" + md);
				break;
			case 4:
				tabTitles.add(i, "五\n" + md);
				break;
			case 5:
				tabTitles.add(i, "六\n" + md);
				break;
			case 6:
				tabTitles.add(i, "日\n" + md);
				break;
			}
		}
	}

	/**
	 * The title is set only when both a week and a year are known; otherwise the top bar keeps its
	 * title.
	 */
	private void updateTitle(int weekNum, String year) {
		if (weekNum != 0) {
			if (year != null && !"".equalsIgnoreCase(year)) {
				topBar.getTitle().setText(getString(R.string.recipes_title));
			}
		}
	}

	private void addCurrentTab(boolean force) {
		// now is true when the shown week is the current week; unless forced, any other week
		// leaves the tabs untouched.
		boolean now = currentYear.equals(year) && weekOfYear == weekNum;
		if (!force && !now) {
			return;
		}
		TabLayout.Tab tab = weekTabs.getTabAt(currentTabIndex);
		// Returns when there are fewer tabs than currentTabIndex + 1.
		if (tab == null) {
			return;
		}
		// The custom view replaces the tab's plain title with the item_feed_tab layout showing the
		// same title.
		View tabView = View.inflate(this, R.layout.item_feed_tab, null);
		((TextView) tabView.findViewById(R.id.tv_feed_tab)).setText(tabTitles
				.get(currentTabIndex));
		tab.setCustomView(tabView);
		tab.select();
		// The scroll is posted to run after the selection; tabs from index 4 on scroll 500 px per
		// step past 3, e.g. index 6 scrolls to x 1000, and lower indexes scroll to 0.
		weekTabs.post(new Runnable() {

			@Override
			public void run() {
				int scorllerX = 0;
				if (currentTabIndex >= 4) {
					scorllerX = (currentTabIndex - 4) * 500;
				}
				weekTabs.smoothScrollTo(scorllerX, 0);
			}
		});
	}

	/**
	 * 获取当前日期在周中的位置
	 */
	private int getTodayIndexInWeek() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7; Monday 2 minus 2 gives 0,
		// Saturday 7 gives 5, and Sunday 1 plus 5 gives 6, so the result is a Monday-first index.
		int week = c.get(Calendar.DAY_OF_WEEK);
		if (week != Calendar.SUNDAY) {
			week -= 2;
		} else {
			week += 5;
		}
		return week;
	}

	/**
	 * 跳转到编辑食谱界面
	 */
	private void openRecipeEditor() {
		Intent intent = new Intent();
		intent.setClass(this, EditWeeklyRecipesActivity.class);
		// The date comes from the selected tab, which lines up with weekNames; with no recipes an
		// item with only that date is passed, otherwise the recipe on the pager's current page.
		String dateInWeek = weekNames.get(weekTabs
				.getSelectedTabPosition());
		if (recipes.size() == 0) {
			intent.putExtra("WeekDayRecipeItem", new WeekDayRecipeItem(null,
					null, null, dateInWeek, null, null, null, null, null, null));
		} else {
			intent.putExtra("WeekDayRecipeItem",
					recipes.get(recipesPager.getCurrentItem()));
		}

		startActivity(intent);
	}

	private void goBack() {
		hideKeyboard();
		finish();
		// Called right after finish, so closing uses roll_down and the screen beneath gets no
		// entry animation.
		overridePendingTransition(0, R.anim.roll_down);
	}

	/**
	 * 获取一周的食谱
	 */
	private void loadRecipes() {
		if (globalContext != null && currentUser != null
				&& globalContext.getTicket() != null) {
			// The class defaults to the first entry of SelectRecipes' class list; for role 2 the
			// response handler replaces it with the bracketed part of the user's class name.
			className = "托儿班";
			// Asks for the current week, using currentYear and weekOfYear from initWeekInfo.
			HttpEntity entity = ApiRequestBuilder.buildRecipesEntity(
					currentUser.getUserId() + "", currentUser.getuserRole(),
					className, currentYear, weekOfYear,
					globalContext.getTicket());
			final WeekDayRecipeManager manager = new WeekDayRecipeManager(this,
					ServerUrls.safeSchoolApiUrl, "getRecipes");
			manager.setListener(new BaseHttpManager.ResponseCallback<ArrayList<WeekDayRecipeItem>>() {

				@Override
				public void onStart() {
					WeeklyRecipesActivity.this
							.showLoading(getString(R.string.loading_data));
				}

				@Override
				public void onCancel() {
					WeeklyRecipesActivity.this.hideLoading();
				}

				@Override
				public void onSuccess2(ArrayList<WeekDayRecipeItem> result) {
					WeeklyRecipesActivity.this.hideLoading();
					updateTitle(weekOfYear, currentYear);
					// Titles are built before the state is shown, because showEmptyState creates
					// its tabs from tabTitles. loadWeekTabs inserts titles by index, so old titles are
					// cleared first.
					tabTitles.clear();
					loadWeekTabs(currentYear, weekOfYear);
					if (result != null) {
						showDataState();
						recipes = result;

						if (currentUser.getuserRole() == 2) {
							className = currentUser.getClassName();
							int first = className.indexOf("[");

							int last = className.indexOf("]");

							if (first >= 0 && last > 0) {

								className = className
										.substring(first + 1, last);

							}

						}

						// The pager is built only when the manager reports a non-zero week;
						// otherwise the data state stays visible with no new adapter.
						int weekNum = manager.getWeek();
						if (weekNum != 0 && currentYear != null
								&& className != null) {
							if (className == null || "".equalsIgnoreCase(className))
								;
							else {
								classNameView.setVisibility(View.VISIBLE);
								classNameView.setText(className);
							}

							setupPager();
						}
					} else {
						if (recipes != null) {
							recipes.clear();
						}
						showEmptyState();
					}
					// Forced because weekNum stays 0 on this path, so the now check in
					// addCurrentTab would fail even though the current week was loaded.
					addCurrentTab(true);
				}

				@Override
				public void onFailure2(String errorMsg) {
					WeeklyRecipesActivity.this.hideLoading();
					WeeklyRecipesActivity.this.showCustomToastText(errorMsg);
				}
			});
			manager.postEntity(entity);
		}
	}

	/**
	 * 显示没有数据的状态
	 */
	private void showEmptyState() {
		noDataLayout.setVisibility(View.VISIBLE);
		recipesPager.setVisibility(View.GONE);
		weekTabs.setVisibility(View.VISIBLE);
		// Old tabs are removed so the row holds just the titles of the shown week.
		weekTabs.removeAllTabs();
		for (String title : tabTitles) {
			weekTabs.addTab(weekTabs.newTab().setText(title));
		}
		// The feedback view depends on role: it is shown with its layout text for role 2,
		// relabelled and shown for role 4, hidden for role 3, and left as it is for any other
		// role.
		if (globalContext.getUserEntity().getuserRole() == 2) {
			feedbackView.setVisibility(View.VISIBLE);
		} else if (globalContext.getUserEntity().getuserRole() == 4) {
			feedbackView.setText(getString(R.string.create_feed));
			feedbackView.setVisibility(View.VISIBLE);
		} else if (globalContext.getUserEntity().getuserRole() == 3) {
			feedbackView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示有数据的状态
	 */
	private void showDataState() {
		noDataLayout.setVisibility(View.GONE);
		weekTabs.setVisibility(View.VISIBLE);
		recipesPager.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示一周的食谱
	 */
	private void setupPager() {
		// Fragments are rebuilt from recipes on each call, so page i shows recipes[i] under
		// tabTitles[i].
		if (dayFragments.size() > 0) {
			dayFragments.clear();
		}
		RecipeFeedFragment fragment;
		for (int i = 0; i < recipes.size(); i++) {
			fragment = new RecipeFeedFragment();
			fragment.setRecipe(recipes.get(i));
			dayFragments.add(fragment);
		}
		pagerAdapter = new FeedPagerAdapter(getSupportFragmentManager(),
				dayFragments, tabTitles);
		recipesPager.setAdapter(pagerAdapter);
		// Opens on today's page when that page exists.
		recipesPager.setCurrentItem(currentTabIndex);
		// setupWithViewPager rebuilds the tabs from the adapter's pages, so the custom tab view is
		// set afterwards by addCurrentTab.
		weekTabs.setupWithViewPager(recipesPager);
	}

	/**
	 * Weeks start on Monday and are numbered by the locale's first-week rule, the same rule that
	 * DateUtils.getWeekDates uses to turn the week back into dates: week 1 holds 1 January, so the
	 * week's year is the year of its Sunday (29-31 December can be in week 1 of the next year).
	 * currentMonth is 0-based.
	 */
	private void initWeekInfo() {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		currentMonth = String.valueOf(c.get(Calendar.MONTH));
		weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		currentYear = String.valueOf(c.get(Calendar.YEAR));
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		classNameView = (TextView) findViewById(R.id.recipes_class);
		classNameView.setVisibility(View.GONE);
		feedbackView = (TextView) findViewById(R.id.feedback_to_director);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		recipesPager = (NoScrollViewPager) findViewById(R.id.feed_viewpager);
		weekTabs = (TabLayout) findViewById(R.id.week_tabs);
		editButton = (TextView) findViewById(R.id.txt_edit_feed);
		// The edit button appears only for roles above 3; userEntity has to be set before this
		// runs, which onCreate does.
		if (userEntity.getuserRole() <= 3) {
			editButton.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goBack();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openRecipeEditor();
			}
		});

		feedbackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Roles up to 2 open a web page for the mail URL with IS_NEED_SID set, role 4
				// opens the editor just as the edit button does, and other roles do nothing.
				if (globalContext.getUserEntity().getuserRole() <= 2) {
					Intent intent = new Intent();
					intent.putExtra("URL", ServerUrls.yzMailUrl);
					intent.putExtra("MIDDLE_TITLE",
							getString(R.string.master_mailbox_title));
					intent.putExtra("IS_NEED_SID", true);
					intent.setClass(WeeklyRecipesActivity.this,
							WebViewDetailActivity.class);
					startActivity(intent);
				} else if (globalContext.getUserEntity().getuserRole() == 4) {
					openRecipeEditor();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// A successful result for request code 1 rebuilds the screen from the current
				// intent.
				showWeekFromExtras(getIntent());
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log("onCreate");
		// Here requestWindowFeature runs before super.onCreate and setContentView; currentTabIndex
		// is set before any tab selection or pager setup reads it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weekday_recipes_layout);
		globalContext = GlobalContext.getInstance();
		this.userEntity = globalContext.getUserEntity();
		currentTabIndex = getTodayIndexInWeek();
		initViews();
		loadData();
		// This must run before showWeekFromExtras, because addCurrentTab and loadRecipes read
		// currentYear and weekOfYear.
		initWeekInfo();
		showWeekFromExtras(getIntent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the reload in onActivityResult, see the
		// new extras.
		setIntent(intent);
		showWeekFromExtras(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the user on each resume; the role checks in showEmptyState and the feedback
		// click read globalContext directly instead.
		userEntity = globalContext.getUserEntity();
	}

}
