/*
 * Pages through the user's sent messages from the server, ten at a time. onCreate loads page 1
 * through loadMessages, which shows a loading dialog. The scroll listener set in loadData requests
 * the next page through loadMorePages when the last page was full, the list is moving, and the
 * last row is visible. Both paths store the response in messageItems and call refreshList, which
 * creates the adapter or appends to it. currentPage and lastPageCount are shared between the
 * scroll listener and the network callbacks, and the footer row stays until a page with fewer than
 * ten items arrives.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.OutboxAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.OutboxManager;
import com.zentezo.safeschool.model.OutboxItem;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.swipeBack.SwipeBackActivity;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * 发件箱
 * 
 */
public class OutBoxActivity extends SwipeBackActivity implements View.OnClickListener {

	private TopBarView topBar;
	private List<OutboxItem> messageItems;
	private GlobalContext globalContext;
	public UserEntity currentUser;
	private OutboxAdapter messageAdapter;
	private ListView listView;
	/**
	 * Size of the last non-empty page. A value of 10 means more may follow, and it is set to 0
	 * while a further page is requested.
	 */
	private int lastPageCount;
	private int currentPage;
	public boolean hasMore = true;
	private View footerView;
	private RelativeLayout emptyLayout;
	View headerView = null;
	/**
	 * Last state reported by onScrollStateChanged. onScroll loads more only when this is not idle.
	 */
	private int scrollState;

	/**
	 * Starts on page 1 with no page loaded.
	 */
	public OutBoxActivity() {
		super();
		lastPageCount = 0;
		currentPage = 1;
	}

	private void showEmptyState(boolean isEmpty) {
		if (isEmpty) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void loadMorePages(int page) {
		// The page size "10" matches the 10 checked in the callbacks and in the scroll listener;
		// the user id and page number are sent as strings.
		HttpEntity mHttpEntity = ApiRequestBuilder.buildSendRecvPageEntity("" + currentUser.getUserId(), "" + page, "10", "0");
		OutboxManager messageMan=new OutboxManager(OutBoxActivity.this, ServerUrls.safeSchoolApiUrl, "getMessageList");
		BaseHttpManager.ResponseCallback<List<OutboxItem>> callback=new BaseHttpManager.ResponseCallback<List<OutboxItem>>() {
			@Override
			public void onCancel() {
				// A cancelled request removes the loading footer.
				listView.removeFooterView(footerView);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure2(String code)
			{
				hideLoading();
				showCustomToastText(code);
				// A failure steps currentPage back and sets lastPageCount to 10 so that the next
				// scroll to the bottom retries the same page. For example, if page 3 fails,
				// currentPage returns to 2 and the next scroll requests 3 again.
				currentPage = currentPage - 1;
				lastPageCount = 10;
			}

			@Override
			public void onSuccess2(List<OutboxItem> response)
			{
				hideLoading();
				messageItems=response;
				Logger.print("OutboxActivity",messageItems.toString());
				// A null or short page means there is nothing further to load, so the footer is
				// dropped.
				if (response == null || response.size() != 10) {
					listView.removeFooterView(footerView);
				}
				refreshList();
			}
		};
		messageMan.setListener(callback);
		messageMan.postEntity(mHttpEntity);
	}

	private void refreshList()
	{
		try {
			if (messageItems != null && messageItems.size() > 0) {
				// lastPageCount changes only on a non-empty page; after an empty page it keeps its
				// 0, which stops further loads.
				lastPageCount = messageItems.size();
				if (messageAdapter == null) {
					// The first non-empty page creates the adapter, and later pages are appended
					// to it.
					messageAdapter = new OutboxAdapter(globalContext,messageItems);
					listView.setAdapter(messageAdapter);
				} else {
					messageAdapter.addItems(messageItems);
					messageAdapter.notifyDataSetChanged();
				}
			} else {
				// Only an empty first page shows the empty layout; an empty later page leaves the
				// existing rows.
				if(currentPage==1){
					showEmptyState(true);
				}
			}
			// For example, a page of 7 items sets lastPageCount to 7 and the footer is removed.
			if(lastPageCount!=10){
				listView.removeFooterView(footerView);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void initViews() {
		// title相关
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutBoxActivity.this.finish();
			}
		});

		if (currentUser != null) {
			// The role is compared as the string "2". That role gets the literal title, and other
			// roles get sended_top.
			if ("2".equalsIgnoreCase("" + currentUser.getuserRole())) {
				topBar.getTitle().setText("已回复信箱");
			} else {
				topBar.getTitle().setText(R.string.sended_top);
			}
		}
		// 发件箱列表
		listView = (ListView) findViewById(R.id.received_listview);
		footerView = getLayoutInflater().inflate(R.layout.listfooter, null);
		emptyLayout = (RelativeLayout) this.findViewById(R.id.no_search_result_layout);
		// The footer is added before any adapter is set, and it serves as the loading row at the
		// end of the list.
		listView.addFooterView(footerView);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list has no header, so a position equal to the item count is the footer row, and
			// tapping it opens nothing.
			if (position != messageAdapter.getItems().size()) {
				Intent intent = new Intent();
				OutboxItem item=messageAdapter.getItems().get(position);
				// The whole item is passed as the serializable extra "outboxitem", which
				// OutboxDetailActivity reads back.
				intent.putExtra("outboxitem",item);
				intent.setClass(OutBoxActivity.this, OutboxDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void loadData() {
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// For example, after one full page the list has 10 items plus the footer (11
				// rows). When the first visible row plus the visible count reaches 11 during a
				// scroll, page 2 is requested.
				if (lastPageCount == 10 && scrollState != SCROLL_STATE_IDLE) {
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						// Zeroed before the request so that further onScroll calls cannot start a
						// duplicate load while this one runs.
						lastPageCount = 0;
						currentPage = currentPage + 1;
						loadMorePages(currentPage);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollStateR) {
				scrollState = scrollStateR;
			}
		});
	}

	public void loadMessages(int page) {

		// Without a user no request is made. refreshList then finds no items on page 1 and shows
		// the empty layout.
		if (currentUser == null) {
			refreshList();
			return;
		}
		HttpEntity mHttpEntity = ApiRequestBuilder.buildSendRecvPageEntity("" + currentUser.getUserId(), "" + page, "10", "0");

		OutboxManager messageMan=new OutboxManager(this, ServerUrls.safeSchoolApiUrl, "getMessageList");
		BaseHttpManager.ResponseCallback<List<OutboxItem>> callback=new BaseHttpManager.ResponseCallback<List<OutboxItem>>() {
			@Override
			public void onCancel() {
				hideLoading();
			}

			@Override
			public void onStart() {
				showLoading(getString(R.string.loading_data));
			}

			@Override
			public void onFailure2(String code)
			{
				hideLoading();
				showCustomToastText(code);
			}

			@Override
			public void onSuccess2(List<OutboxItem> response)
			{
				hideLoading();
				messageItems=response;
				refreshList();
			}
		};
		messageMan.setListener(callback);
		messageMan.postEntity(mHttpEntity);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}

	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jyhd_receipt_box);
		// Starts with an empty list, so refreshList can run before any response has arrived.
		messageItems = new ArrayList<OutboxItem>();
		globalContext = GlobalContext.getInstance();
		// The user is read before initViews, which picks the title from the role.
		currentUser = globalContext.getUserEntity();
		initViews();
		loadData();
		loadMessages(currentPage);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity with the roll_down exit animation.
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
}
