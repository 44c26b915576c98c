/*
 * Shows a paged list of notices of the type held in messageType, fetched from the server in pages
 * of 10 when online and read from ShortcutMessageStore when offline. onCreate runs initViews,
 * loadData and loadPerformances in that order. A successful fetch saves the batch into
 * ShortcutMessageStore, and showStoredMessages then rereads the whole list from the store. More
 * pages load when the user scrolls to the bottom or clicks the footer; both call loadMessages with
 * isAppend true, using the last item's groupId as the paging cursor. isLoadingMore chooses between
 * rebuilding the list (refreshView) and only notifying the adapter (notifyAdapterChanged), and
 * itemCount decides whether the footer shows.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.InboxMessageManager;
import com.zentezo.safeschool.model.InboxMessageModel;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.TopBar;
import com.zentezo.safeschool.widget.TopicListFooterView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class ReceivePerformanceScreen extends BaseActivity implements
		OnScrollListener {

	private TopBar topBar = null;
	private ListView listView = null;

	/**
	 * Shown in place of the list when performanceList is empty.
	 */
	private TextView emptyTipView;
	/** 是否处于上拉更多的状态 */
	private boolean isLoadingMore = false;

	private List<NoticeDraft> performanceList = new ArrayList<NoticeDraft>();
	/**
	 * Size of the last non-empty server batch, or of the cached list when offline; a null response
	 * sets it to 0. updateFooter and onScroll read it.
	 */
	private int itemCount = 0;
	/**
	 * Gates scroll-triggered paging: onScroll clears it before each request, and only a non-empty
	 * batch or a failure sets it back, so at most one scroll request is pending at a time.
	 */
	public boolean hasMore = true;

	/**
	 * Set to 4 in onCreate and sent as the message type of the list request.
	 */
	private int messageType;

	private ReceivePerformanceAdapter adapter = null;
	private TopicListFooterView footerView = null;

	/** ListView 当前的滚动状态 */
	private int scrollState = SCROLL_STATE_IDLE;

	/**
	 * Copied from the pre-notice-top preference in onCreate; when true, the list starts from the
	 * store before any fetch.
	 */
	private boolean useLocalCache = false;
	private GlobalContext appContext;

	@Override
	protected void initViews() {
		// 标题栏
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setMode(1);
		context = topBar.getContext();
		// Roles above 2 get the title from a literal string, and other roles get the resource
		// label. appContext must already be set, which onCreate does before calling initViews.
		if (appContext.getUserEntity().getuserRole() > 2) {
			topBar.getTilte().setText(
					"\u8868"
							+ "\u73b0"
							+ "\u5217" + "\u8868");
		} else {
			topBar.getTilte().setText(R.string.label_receive_performance);
		}
		topBar.getLeftBtn().setVisibility(View.VISIBLE);
		topBar.getRightBtn().setVisibility(View.GONE);

		emptyTipView = (TextView) findViewById(R.id.no_data_tip);
		// 消息列表
		listView = (ListView) findViewById(R.id.data_listview);
		listView.setAdapter(null);
		listView.setOnScrollListener(this);
		isLoadingMore = false;
	}

	/**
	 * 有网络时从服务器加载，否则读取本地缓存
	 */
	private void loadPerformances() {
		// Online, this requests the first page and renders it in the callback. Offline, it takes
		// type 4 messages from the store and renders them at once.
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadMessages(10, false);
		} else {
			performanceList = ShortcutMessageStore.getInstance()
					.getMessagesByType(4);
			itemCount = performanceList != null ? performanceList.size() : 0;
			refreshView();
		}
	}

	// 刷新
	private void refreshView() {
		// The empty-list tip differs only in the word passed to the format string: roles above 2
		// get one word, and all other roles get the other.
		if (performanceList.size() <= 0) {
			if (currentUser.getuserRole() > 2) {
				emptyTipView
						.setText(getString(R.string.no_performance_tip, "发送"));
			} else {
				emptyTipView
						.setText(getString(R.string.no_performance_tip, "收到"));
			}
			emptyTipView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// The adapter is built once; later calls hand it the newly read list and notify it.
		if (adapter == null) {
			adapter = new ReceivePerformanceAdapter(context, performanceList);
		} else {
			adapter.setItems(performanceList);
			adapter.notifyDataSetChanged();
		}
		if (footerView == null) {
			footerView = (TopicListFooterView) getLayoutInflater().inflate(
					R.layout.forum_pull_listview_footer, null);
		}
		// 当第一次进本页面时，总是强制显示更多
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerView);
		}
		// The footer is added before setAdapter, the order some platform versions require for
		// footers to appear.
		listView.setAdapter(adapter);

		// The listener is replaced on each refresh. Offline, the footer returns to its "more" text
		// with no request. Online, isLoadingMore is set, so the result is routed through
		// notifyAdapterChanged instead of a full rebuild.
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				footerView.setMoreTextContent(getString(R.string.text_loading));
				footerView.setProgressBarVisible(View.VISIBLE);
				if (!NetworkUtils.isNetworkAvailable(context)) {
					footerView.setMoreTextContent(getString(R.string.more));
					footerView.setProgressBarVisible(View.GONE);
				} else {
					isLoadingMore = true;
					loadMessages(10, true);
				}
			}
		});
		updateFooter();

	}

	/**
	 * 数据变化后刷新列表并更新footer
	 */
	private void notifyAdapterChanged() {
		adapter.notifyDataSetChanged();
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerView);
		}
		updateFooter();

	}

	/**
	 * 更新footer的显示状态
	 */
	private void updateFooter() {
		// The footer shows only when the last batch is a non-zero multiple of 10. For example, a
		// full page of 10 shows it with loading text, while a batch of 7 or an itemCount of 0
		// hides it.
		if (((itemCount > 0) && (itemCount % 10 == 0))) {
			footerView.setMoreTextContent(getString(R.string.text_loading));
			footerView.setProgressBarVisible(View.VISIBLE);
			footerView.setSelfVisible(View.VISIBLE);
			listView.setFooterDividersEnabled(true);
		} else {
			footerView.setSelfVisible(View.GONE);
			listView.setFooterDividersEnabled(false);
		}
	}

	/*
	 * 获取数据加类型
	 */
	public void loadMessages(int size, boolean isAppend) {
		Logger.debug("dcc", "syncCloudMessage()");

		// The first page uses cursor 0 and fetchType 1. An append uses the groupId of the last
		// shown item and fetchType 2; with 10 items whose last groupId is 500, it sends 500 and 2.
		long lastGroupId = 0;
		int fetchType = 1;
		if (isAppend) {
			if (performanceList.size() > 0) {
				lastGroupId = performanceList.get(performanceList.size() - 1).groupId;
			}
			fetchType = 2;
		}
		// Only role 2 sends contacter type 1; every other role sends 0.
		int contacterType = 0;
		if (currentUser.getuserRole() == 2) {
			contacterType = 1;
		}
		HttpEntity entity = ApiRequestBuilder.buildNoticeListEntity(
				currentUser.getUserId(), size, contacterType, messageType,
				lastGroupId, fetchType);

		InboxMessageManager m = new InboxMessageManager(this,
				ServerUrls.safeSchoolApiUrl, "getMessageList");
		m.setListener(new BaseHttpManager.ResponseCallback<List<InboxMessageModel>>() {

			@Override
			public void onFailure2(String error) {
				// The flag is set back after a failure so the next scroll to the bottom can retry.
				hasMore = true;
				hideLoading();
				showCustomToastText(error);
			}

			@Override
			public void onSuccess2(List<InboxMessageModel> list) {
				hideLoading();
				// Clears the flag so the next onCreate does not start from the stored list.
				PreferenceStore.getInstance().setPreNoticeTop(false);
				// A null list saves nothing: it zeroes itemCount, which hides the footer, and
				// shows the store's current contents.
				if (list == null) {
					itemCount = 0;
					showCustomToastText(getString(R.string.tip_no_more_notification));
					showStoredMessages();
				} else {
					// An empty list leaves itemCount and hasMore as they were.
					if (list.size() > 0) {
						for (InboxMessageModel l : list) {
							Logger.log("OnPaserComplete getMessList"
									+ l.toString() + "\n");
						}
						hasMore = true;
						itemCount = list.size();
					}
					// The batch is stored, appended when paging; an empty first page empties the
					// store's list, which may still hold notices. showStoredMessages then
					// rereads the whole list from the store.
					ShortcutMessageStore.getInstance().saveMessages(list,
							isAppend);
					showStoredMessages();
				}
			}

			@Override
			public void onCancel() {
				hideLoading();
			}

			@Override
			public void onStart() {
				showLoading(getString(R.string.loading_data));
			}

		});
		m.postEntity(entity);

	}

	@Override
	protected void loadData() {
		// 左侧按钮
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});

		// 右侧文字按钮
		topBar.getRightTextBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityWithAnim(SendDailyPerformanceScreen.class);
			}
		});
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature is requested before setContentView, because window features cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		messageType = 4;

		// Must run before initViews, because loadPerformances overwrites performanceList only on
		// the offline path.
		useLocalCache = PreferenceStore.getInstance().isPreNoticeTop();
		if (useLocalCache) {
			// 从存储的位置读取
			performanceList = ShortcutMessageStore.getInstance()
					.getMessages();
		}
		setContentView(R.layout.receive_notification);
		appContext = GlobalContext.getInstance();

		initViews();
		loadData();
		loadPerformances();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Paging fires only when the last row is visible and the list is not idle. A first layout in
	 * which every row fits therefore does not trigger a request.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 判断是否滚到最后一行
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& scrollState != SCROLL_STATE_IDLE) {
			// 如果尚有更多数据, 那么进入上拉更多状态
			if ((itemCount > 0)) {
				if (hasMore) {
					isLoadingMore = true;
					// Cleared before the request so repeated onScroll calls during the same fling
					// start no second request. Offline, it stays cleared until a loadMessages
					// callback sets it.
					hasMore = false;
					if (!NetworkUtils.isNetworkAvailable(context)) {
						footerView.setMoreTextContent(getString(R.string.more));
						footerView.setProgressBarVisible(View.GONE);
					} else {
						isLoadingMore = true;
						Logger.log("firstVisibleItem=" + firstVisibleItem
								+ " visibleItemCount=" + visibleItemCount
								+ " totalItemCount=" + totalItemCount);
						loadMessages(10, true);
					}
				}

			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept for onScroll, which ignores the last-row condition while the list is idle.
		this.scrollState = scrollState;
	}

	public void closeScreen() {
		finish();
	}

	/**
	 * Replaces performanceList with the store's full list. isLoadingMore picks a full refresh or
	 * an in-place adapter notification.
	 */
	public void showStoredMessages() {
		performanceList = ShortcutMessageStore.getInstance()
				.getMessages();
		if (!isLoadingMore) {
			refreshView();
		} else {
			notifyAdapterChanged();
		}

	}

}
