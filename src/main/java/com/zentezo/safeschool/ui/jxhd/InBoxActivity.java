/*
 * Shows the logged-in user's inbox as a paged list, ten messages per request. onCreate fetches
 * page 1 through refreshMessages with a loading dialog. Later pages come from loadMessages when a
 * non-idle scroll reaches the footer row. loadedCount also acts as the paging gate: it equals 10
 * only after a full page, and showMessages removes the footer otherwise. Tapping a row marks the
 * message read in the item, in the tag set from GlobalContext and in SharedPreferences, then opens
 * InboxDetailActivity with that item.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.InboxAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.InboxManager;
import com.zentezo.safeschool.model.InboxItem;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.swipeBack.SwipeBackActivity;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * 功能：收件箱列表
 */
public class InBoxActivity extends SwipeBackActivity{

	//整个消息列表布局
	private ListView listView;
	//无消息布局
	private RelativeLayout emptyLayout;
	//消息列表适配器
	private InboxAdapter inboxAdapter;
	private TopBarView topBar;
	//收件箱列表数据项
	private List<InboxItem> inboxItems;
	//全局对象类
	private GlobalContext globalContext;
	private UserEntity userEntity;
	//已读消息ID列表
	private Set<String> readMessageIds;
	//滚动加载数据时的底部加载图标视图
	private View footerView;
	//第几页
	private int pageNumber = 1;
	private boolean loading = false;
	//是否可以加载数据
	public boolean hasMore = true;
	//已加载数据条数
	private int loadedCount = 0;
	/**
	 * Stored by onScrollStateChanged so that onScroll pages only during a scroll, not when the
	 * list first lays out.
	 */
	private int scrollState;//用户滚动状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jyhd_receipt_box);
		inboxItems = new ArrayList<InboxItem>();
		globalContext = GlobalContext.getInstance();
		userEntity = globalContext.getUserEntity();
		readMessageIds = globalContext.getTagSet(); //已读取消息

		initViews();
		loadData();
		refreshMessages(pageNumber);
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.getTitle().setText(R.string.receipt_top);
		listView = (ListView) findViewById(R.id.received_listview);
		// The footer is added after the items, so its position equals the item count; the click
		// listener relies on this.
		footerView = getLayoutInflater().inflate(R.layout.listfooter, null);
		emptyLayout = (RelativeLayout) findViewById(R.id.no_search_result_layout);
		listView.addFooterView(footerView);
	}

	//加载收件箱列表
	private void loadMessages(int pageNumber){
		// Arguments are the user id, page number, page size 10 and "1", the same request that
		// refreshMessages builds.
		HttpEntity entity = ApiRequestBuilder.buildSendRecvPageEntity(""
				+ userEntity.getUserId(), "" + pageNumber, "10","1");
		InboxManager inboxManager = new InboxManager(this,
				ServerUrls.safeSchoolApiUrl, "getMessageList");
		inboxManager.setListener(new BaseHttpManager.ResponseCallback<List<InboxItem>>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onCancel() {
				listView.removeFooterView(footerView);
			}

			@Override
			public void onFailure2(String msg) {
				listView.removeFooterView(footerView);
				// Stepping the page back and setting loadedCount to 10 makes the next scroll to
				// the bottom request the same page again.
				InBoxActivity.this.pageNumber--;
				loadedCount = 10;
				hideLoading();
				showCustomToastText(msg);
			}

			@Override
			public void onSuccess2(List<InboxItem> obj) {
				hideLoading();
				// inboxItems holds only the new page, and showMessages appends it to the adapter's
				// items, which hold the full list.
				inboxItems = obj;
				Logger.debug("InboxActivity", inboxItems.toString());
				showMessages();
			}
		});
		inboxManager.postEntity(entity);
	}
	
	/**
	 * Sends the same request as loadMessages, but with a loading dialog and no page rollback on
	 * failure; only onCreate calls it, with page 1.
	 */
	private void refreshMessages(int pageNumber){
		HttpEntity entity = ApiRequestBuilder.buildSendRecvPageEntity(""
				+ userEntity.getUserId(), "" + pageNumber, "10","1");
		InboxManager inboxManager = new InboxManager(this,
				ServerUrls.safeSchoolApiUrl, "getMessageList");
		inboxManager.setListener(new BaseHttpManager.ResponseCallback<List<InboxItem>>() {
			@Override
			public void onStart() {
				showLoading(getString(R.string.loading_data));
			}

			@Override
			public void onCancel() {
				hideLoading();
			}

			@Override
			public void onFailure2(String msg) {
				hideLoading();
				showCustomToastText(msg);
			}

			@Override
			public void onSuccess2(List<InboxItem> obj) {
				hideLoading();
				inboxItems = obj;
				showMessages();
			}
		});
		inboxManager.postEntity(entity);
	}

	private void showEmpty(boolean show) {
		if (show) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	//点击事件监听器
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//点击底部加载视图时不处理
			if (position != inboxAdapter.getItems().size()) {
				Intent intent = new Intent();
				Logger.debug("isread", "--" + position + "---");
				InboxItem item = inboxAdapter.getItems().get(position);
				// Status "1", the id in readMessageIds and the stored key "inbox" + messageId
				// record the read state, and notifyDataSetChanged redraws the row before the
				// detail opens.
				item.setMessageStatus("1");
				readMessageIds.add(item.getMessageId());
				//记录是否已读
				SharedPreferences sf = globalContext.getSharedPreferences(
						"inbox", MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();
				editor.putBoolean("inbox" + item.getMessageId(), true);
				editor.commit();
				Logger.debug("InboxActivity", "inboxitem.MessageState"+item.getMessageStatus());
				inboxAdapter.notifyDataSetChanged();
				intent.putExtra("inboxitem", item);
				intent.setClass(InBoxActivity.this, InboxDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	private void showMessages() {
		try {
			// Example: a page of 10 sets loadedCount to 10 and keeps the footer, so scrolling can
			// fetch more, while a page of 7 removes the footer and ends paging. An empty page
			// after a scroll leaves loadedCount at 0 and also removes the footer; on page 1 the
			// empty layout replaces the list.
			if (inboxItems != null && inboxItems.size() > 0) {
				this.loadedCount = inboxItems.size();
				if (inboxAdapter == null) {
					inboxAdapter = new InboxAdapter(globalContext,inboxItems);
					listView.setAdapter(inboxAdapter);
				} else {
					inboxAdapter.addItems(inboxItems);
					inboxAdapter.notifyDataSetChanged();
				}
			} else if (pageNumber ==1) {
				showEmpty(true);
			}
			if (loadedCount != 10) {
				listView.removeFooterView(footerView);
			}
		} catch (Exception e) {
		}
		loading = false;
	}

	@Override
	protected void loadData() {
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InBoxActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// All three conditions are needed: a full last page, an active scroll and the last
				// row visible. loadedCount is zeroed first so that later onScroll calls don't
				// request the same page while it loads.
				if (loadedCount == 10
						&& scrollState != OnScrollListener.SCROLL_STATE_IDLE
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					loadedCount = 0;
					pageNumber++;
					loadMessages(pageNumber);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.roll_down);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
