/*
 * Shows the current user's notices ten per page, backed by ShortcutMessageStore. loadNotices
 * either fetches the first page from the server or, offline, reads the cache. Each successful
 * fetch is saved to the store, and the whole list is reread in showStoredMessages, which rebinds
 * or only refreshes the adapter depending on loadingMore. Later pages are requested by scrolling
 * to the bottom or by tapping the footer; the last message's groupId serves as the cursor and
 * hasMore guards scroll requests against duplicates.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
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

public class ReceiveNotificationScreen extends BaseActivity implements
		AbsListView.OnScrollListener {

	private TopBar topBar = null;
	private Context context;
	private TextView emptyTipView;
	private ListView messageListView = null;
	private GlobalContext globalContext;

	/**
	 * Set to 1 in onCreate; sent as the type filter and used for the offline cache lookup.
	 */
	private int messageType;
	// 1 时无网络下从缓存按类型读取
	private int loadMode = 1;
	private boolean loadingMore = false;
	private List<NoticeDraft> messages = new ArrayList<>();

	/**
	 * Size of the last fetched page, or of the whole offline list; it controls footer visibility
	 * and whether scrolling may fetch.
	 */
	private int messageCount = 0;
	/**
	 * Cleared when a scroll fetch starts and set again on success or failure, so scrolling starts
	 * at most one request at a time.
	 */
	public boolean hasMore = true;
	private ReceiveNotificationAdapter messageAdapter = null;
	private TopicListFooterView footerView = null;
	private int scrollState = SCROLL_STATE_IDLE;
    private boolean fromCache = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.log("onCreate");
		messageType = 1;

        fromCache = PreferenceStore.getInstance().isPreNoticeTop();
		if(fromCache){
            messages = ShortcutMessageStore.getInstance().getMessages();
        }

		setContentView(R.layout.receive_notification);
		globalContext = GlobalContext.getInstance();
		initViews();

		loadData();

		loadNotices();
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setMode(1);
		context = topBar.getContext();
		if(globalContext.getUserEntity().getuserRole() > 2){
			topBar.getTilte().setText("通知列表");
		}else{
			topBar.getTilte().setText(R.string.label_receive_notice);
		}
		topBar.getLeftBtn().setVisibility(View.VISIBLE);
		topBar.getRightBtn().setVisibility(View.GONE);
		emptyTipView = (TextView) findViewById(R.id.no_data_tip);
		messageListView = (ListView) findViewById(R.id.data_listview);
		messageListView.setAdapter(null);
		messageListView.setOnScrollListener(this);
		// The list is reset to empty here, before any load runs.
		messages = new ArrayList<>();
		loadingMore = false;
	}

	/**
	 * Marks notices as read. When online it fetches the first page. When offline loadMode 1 reads
	 * the cached page by type; another mode shows the current list.
	 */
	private void loadNotices() {
		// Notices are marked read before the fetch, and again on success.
		PreferenceStore.getInstance().setNoticeRead(true);
		if (NetworkUtils.isNetworkAvailable(context)) {
			syncCloudMessage(10, false);
		} else {
			if(loadMode == 1){
				messages = ShortcutMessageStore.getInstance().getMessagesByType(messageType);
			}
			messageCount = messages != null?messages.size():0;
			bindAdapter();
		}
	}

	/**
	 * firstLoad 1 asks for the first page and 2 for the page after noticeId, which is the last
	 * loaded message's groupId; with an empty list the cursor stays 0. isself is 1 only for user
	 * role 2.
	 */
	public void syncCloudMessage(int pageSize, final boolean loadMore) {
		Logger.info("dcc", "syncCloudMessage() sendNoticeScreen");
		long noticeId = 0;
		int firstLoad = 0;
		if (!loadMore) {
			firstLoad = 1;
		} else {
			firstLoad = 2;
			if (messages.size() > 0) {
				noticeId = messages.get(messages.size() - 1).groupId;
			}
		}

		int isself = 0;
		if (currentUser.getuserRole() == 2) {
			isself = 1;
		}

		HttpEntity noticeListEntity = ApiRequestBuilder.buildNoticeListEntity(
				currentUser.getUserId(), pageSize, isself, messageType,
				noticeId, firstLoad);
		InboxMessageManager inboxMessageManager = new InboxMessageManager(this,
				ServerUrls.safeSchoolApiUrl,
				"getMessageList");

		inboxMessageManager
				.setListener(new BaseHttpManager.ResponseCallback<List<InboxMessageModel>>() {

					@Override
					public void onStart() {
						showLoading(getString(R.string.loading_data));
					}

					@Override
					public void onFailure2(String message) {
						hasMore = true;
						hideLoading();
						showCustomToastText(message);
					}

					@Override
					public void onSuccess2(List<InboxMessageModel> notices) {
						hideLoading();
						PreferenceStore.getInstance().setNoticeRead(true);
						if (notices == null || notices.size() == 0) {
                            // An empty page sets messageCount to 0, which hides the footer and
                            // stops scroll paging.
                            messageCount = 0;
                            showCustomToastText(getString(R.string.tip_no_more_notification));
                            showStoredMessages();
						} else {

							if (notices.size() > 0) {

								for (InboxMessageModel inboxMessageModel : notices) {
									Logger.log("OnPaserComplete getMessList="
											+ inboxMessageModel.toString());
								}
								hasMore = true;
								messageCount = notices.size();
								// The page is saved first and the list is then reread from the
								// store, so the screen shows what the store holds rather than the
								// raw response.
								ShortcutMessageStore.getInstance().saveMessages(
										notices,loadMore);
							}
							showStoredMessages();
						}
					}

					@Override
					public void onCancel() {
						hideLoading();
					}

				});

		inboxMessageManager.postEntity(noticeListEntity);
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}

	public void closeScreen() {
        finish();
	}



	public void showStoredMessages() {
        messages = ShortcutMessageStore.getInstance().getMessages();
		if(!loadingMore){
            bindAdapter();
        }else{
            appendMessages();
        }


    }

	private void bindAdapter() {

		// For an empty list the tip wording depends on the role: above 2 it is filled with "发送",
		// otherwise with "收到".
		if (messages.size() <= 0) {
			if(currentUser.getuserRole() > 2){
				emptyTipView.setText(getString(R.string.no_notification_tip, "发送"));
			}else{
				emptyTipView.setText(getString(R.string.no_notification_tip, "收到"));
			}
			emptyTipView.setVisibility(View.VISIBLE);
			messageListView.setVisibility(View.GONE);
		}

		if (messageAdapter == null) {
			messageAdapter = new ReceiveNotificationAdapter(this, messages);
		} else {
			messageAdapter.setItems(messages);
			messageAdapter.notifyDataSetChanged();
		}

		if(footerView==null){
			footerView = (TopicListFooterView) getLayoutInflater().inflate(
					R.layout.forum_pull_listview_footer, null);
		}
		// The footer is added only once, and before setAdapter, because older ListView versions
		// reject footers added after the adapter.
		if (messageListView.getFooterViewsCount() <= 0) {
			messageListView.addFooterView(footerView);
		}
		messageListView.setAdapter(messageAdapter);
		footerView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				footerView.setMoreTextContent(getString(R.string.text_loading));
				footerView.setProgressBarVisible(View.VISIBLE);
				// An offline tap only resets the footer text and spinner.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					footerView.setMoreTextContent(getString(R.string.more));
					footerView.setProgressBarVisible(View.GONE);
				} else {
					loadingMore = true;
					syncCloudMessage(10, true);
				}

			}
		});
		updateFooter();

	}

    /**
     * On the load-more path the adapter is only notified and the footer rechecked, without calling
     * setAdapter again, so the scroll position stays.
     */
    private void appendMessages() {
        messageAdapter.notifyDataSetChanged();
        if (messageListView.getFooterViewsCount() <= 0) {
            messageListView.addFooterView(footerView);
        }
        updateFooter();
    }

    private void updateFooter() {
		// The footer shows only when messageCount is a positive multiple of 10, meaning the last
		// page may have been full: 10 shows it, while 7 or 0 hides it.
		if (messageCount > 0 && messageCount % 10 == 0) {
			footerView.setMoreTextContent(getString(R.string.text_loading));
			footerView.setProgressBarVisible(View.VISIBLE);
			footerView.setSelfVisible(View.VISIBLE);
			messageListView.setFooterDividersEnabled(true);
		} else {
			footerView.setSelfVisible(View.GONE);
			messageListView.setFooterDividersEnabled(false);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, footer included, is visible while the user is scrolling; the
		// state check ignores calls made while the list is at rest.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& scrollState != SCROLL_STATE_IDLE && messageCount > 0) {
			if (!hasMore)
				return;
			// hasMore stays false until the callback resets it; offline nothing resets it, leaving
			// the footer tap as the way to retry.
			hasMore = false;
			loadingMore = true;

			if (!NetworkUtils.isNetworkAvailable(context)) {
				footerView.setMoreTextContent(getString(R.string.more));
				footerView.setProgressBarVisible(View.GONE);
			} else {
				loadingMore = true;
				syncCloudMessage(10, true);
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored so onScroll can tell a user scroll from a layout pass.
		this.scrollState = scrollState;

	}
}
