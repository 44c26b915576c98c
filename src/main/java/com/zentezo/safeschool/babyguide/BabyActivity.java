/*
 * Shows a tabbed list of child-care articles of three types (0, 1 and 2, picked by a radio group),
 * each with a headline item drawn as the list header. Choosing a tab or pulling to refresh resets
 * that type's page counter and requests the headline and page 1 from the server. Scrolling to the
 * end advances the counter and requests the next page. Successful responses are written to
 * NewsDbFacade's cache, which also supplies the list while offline and the rows appended on later
 * pages. newsData is the one list bound to the adapter, so every update changes it in place and
 * then notifies the adapter.
 */
package com.zentezo.safeschool.babyguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.ChildrenKnowledgeTopManager;
import com.zentezo.safeschool.manager.KnowledgeListManager;
import com.zentezo.safeschool.model.KnowledgeItem;
import com.zentezo.safeschool.model.NewsTop;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;
import com.zentezo.safeschool.widget.BabyNewsRefreshListView;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

/** 宝贝指南界面: 健康、心理、兴趣三类文章列表及头条. */
public class BabyActivity extends BaseActivity {
	/**
	 * Created by whichever load first has rows to show, then reused; it stays bound to newsData.
	 */
	private SimpleAdapter newsAdapter;
	/**
	 * Rows hold news_articleId, news_title and news_date; index i is shown at list position i + 1,
	 * below the header.
	 */
	private List<HashMap<String, Object>> newsData = new ArrayList<HashMap<String, Object>>();
	private BabyNewsRefreshListView newsListView;
	private int newsType = 0; 		//根据news_type为0/1/2来区分是健康/心理/兴趣类文章
	private TitledAlertDialog exitDialog;// 退出确认框
	private TopBarView topBar;
	private RadioGroup typeRadioGroup;
	/**
	 * Headline of the shown type from the last successful top-news response, or null after an
	 * empty one; the header click reads it.
	 */
	private NewsTop topNews;
	/**
	 * Mirrors whichever per-type counter nextPage or resetPage last changed, and is the page
	 * loadNewsList is then given.
	 */
	private int currentPage = 1;	// 当前加载的列表项的最后一页
	private int healthPage = 1;		// 健康类文章当前加载的列表项的最后一页
	private int psychologicalPage = 1;	// 心理类文章当前加载的列表项的最后一页
	private int interestPage = 1;	// 兴趣类文章当前加载的列表项的最后一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info("savedInstanceState", "BabyActivity");
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);				// 设置无标题栏
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.babyguide_activity);
		this.context = this;
		// Views must be looked up before loadData attaches listeners to them, and both must happen
		// before the first load for type 0.
		this.initViews();
		this.loadData();
		this.refreshNews(newsType);
	}

	@Override
	protected void onDestroy() {
		NewsDbFacade.closeHelper();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(R.string.tab_zsh_title);
		topBar.getLeftBtn().setVisibility(View.GONE);
		typeRadioGroup = (RadioGroup) findViewById(R.id.group);
		newsListView = (BabyNewsRefreshListView) findViewById(R.id.main_listview_list);
	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		// Sends forwarded key events through onKeyDown so that Back raises the same exit dialog.
		this.onKeyDown(keyCode, event);
	}

	@Override
	protected void loadData() {
		typeRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
		newsListView.setOnItemClickListener(new NewsItemClickListener());
		newsListView.setonRefreshListener(new NewsRefreshListener());
		newsListView.setOnLoadMoreListener( new NewsLoadMoreListener());
		final LinearLayout newsTopLayout = (LinearLayout) BabyActivity.this.findViewById(R.id.newstopll);	
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BabyActivity.this.finish();
				BabyActivity.this.overridePendingTransition(0, R.anim.roll_down);
			}
		});
		newsTopLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// topNews is null until a headline has loaded, and again after an empty headline
				// response.
				if(topNews!=null){
					Intent intent = new Intent(BabyActivity.this, BabyDetailsActivity.class);
					intent.putExtra("news_type", newsType);
					intent.putExtra("news_articleId",topNews.getArticleId());
					intent.putExtra("news_title", topNews.getTitle());
					intent.putExtra("news_date", topNews.getSendTime());
					BabyActivity.this.startActivity(intent);
				}
				else{
					showToast("没有相关信息");
				}
				
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed (true is returned) and only shows a confirmation; the callback's
			// onStart records analytics and finishes, while onStop does nothing.
			exitDialog = DialogHelper.showMessageDialog(BabyActivity.this, false, this
					.getString(R.string.ok), this.getString(R.string.exit_tip), this.getString(R.string.tip),
					new LifecycleCallback() {
						@Override
						public void onStart() {
							startUpAnalytics();
							BabyActivity.this.finish(); // 软件关闭
						}
						@Override
						public void onStop() {

						}
					});
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void markForeground() {
        super.markForeground();
    }

	/**
	 * Pre-increments the counter of the given type and copies it into currentPage, e.g. health at
	 * page 1 becomes 2 and 2 is returned. Any type other than 0, 1 or 2 changes nothing and
	 * returns the current currentPage.
	 */
	public int nextPage(int newType){
		if(newType==0){
			currentPage = ++healthPage;
		}else if(newType==1){
			currentPage = ++psychologicalPage;
		}else if(newType==2){
			currentPage = ++interestPage;
		}
		return currentPage;
	}

	/**
	 * Sets both the type's counter and currentPage to 1; an unknown type leaves both untouched, so
	 * a following load keeps whatever page currentPage held.
	 */
	public void resetPage(int newType){
		if(newType==0){
			currentPage = healthPage=1;
		}else if(newType==1){
			currentPage = psychologicalPage=1;
		}else if(newType==2){
			currentPage = interestPage=1;
		}
	}

	/**
	 * Undoes a nextPage after its load failed, so the same page is requested next time. It acts
	 * only when the type's counter still equals the failed page: health at 3 with page 3 failed
	 * becomes 2, but if a refresh has reset it to 1 in the meantime nothing changes. Page 1 is
	 * never reverted.
	 */
	private void revertPage(int newType, int failedPage){
		if(failedPage<=1){
			return;
		}
		if(newType==0 && healthPage==failedPage){
			healthPage--;
		}else if(newType==1 && psychologicalPage==failedPage){
			psychologicalPage--;
		}else if(newType==2 && interestPage==failedPage){
			interestPage--;
		}
	}

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each known button sets the shown type, clears the footer's end state and reloads
			// from page 1; other ids are ignored.
			switch (checkedId) {
			case R.id.healthbaodian:
				newsType = 0;
				newsListView.resetFooterView();
				refreshNews(newsType);
				break;
			case R.id.babypsychological:
				newsType = 1;
				newsListView.resetFooterView();
				refreshNews(newsType);
				break;
			case R.id.interestcultivation:
				newsType = 2;
				newsListView.resetFooterView();
				refreshNews(newsType);
				break;
			}
		}
	};
	
	/**
	 * Resets paging, blanks the header and drops the footer before the headline and page-1
	 * requests go out, so the previous type's header and footer are not shown while they load.
	 */
	public void refreshNews(int type) {
		resetPage(type);
		newsListView.setNewsHeader(null, "", "");
		newsListView.removeFooter();
		this.loadTopNews(type);
		this.loadNewsList(type, currentPage);
	}

	/**
	 * 新闻推荐列表项点击事件监听类.
	 */
	private class NewsItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The analytics event carries the type and title of the tapped row.
			HashMap<String, String> status = new HashMap<String, String>();
			status.put("event_found_type", newsType+"");
			
			// Position 0 is the list header, so row position n reads newsData index n - 1.
			status.put("event_found_title", newsData.get(position - 1).get("news_title").toString());
			com.umeng.analytics.MobclickAgent.onEvent(BabyActivity.this, "event_found_custom", status);
			
			int positon = position - 1;
			Intent intent = new Intent(BabyActivity.this, BabyDetailsActivity.class);
			intent.putExtra("news_type", newsType);
			intent.putExtra("news_articleId",newsData.get(positon).get("news_articleId").toString());
			intent.putExtra("news_title", newsData.get(positon).get("news_title").toString());
			intent.putExtra("news_date", newsData.get(positon).get("news_date").toString());
			BabyActivity.this.startActivity(intent);
		}
	}

	/**
	 * 加载头条新闻
	 */
	private void loadTopNews(final int type) {
		// Offline, the cached headline and list are shown instead, the refresh indicator is
		// stopped and no headline request is sent.
		if (!NetworkUtils.checkNetwork(this.context, true)) {
			loadCachedNews(type);
			newsListView.completeRefresh();
		}else {
		// The request carries only the type and the session ticket from GlobalContext.
		HttpEntity entity = ApiRequestBuilder.buildTypeTicketEntity(type, GlobalContext.getInstance().getTicket());
		ChildrenKnowledgeTopManager restManager = new ChildrenKnowledgeTopManager(
				GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl,"getChildrenKnowledgeTop");
		restManager.setListener(new BaseHttpManager.ResponseCallback<NewsTop>() {

			public void onSuccess2(NewsTop topNew) {
				newsListView.completeRefresh();
				BabyActivity.this.hideLoading();
				// A non-null headline is cached under the type as a string key, so the offline
				// path can restore it.
				if (topNew != null) {
					topNews = topNew;
					NewsDbFacade.saveNewsTop(BabyActivity.this, type+"", topNews);
					Logger.debug("BabyActivity", type+"图片地址" + topNews.getTopImgUrl());
					newsListView.setNewsHeader(topNews.getTopImgUrl(), topNews.getTitle(), topNews.getDescription());
					// An empty or null image URL falls back to the bundled banner instead of
					// starting an image load.
					if (topNews.getTopImgUrl() != null&& !topNews.getTopImgUrl().equalsIgnoreCase("")) {
						AsyncImageLoader.getInstance().loadImage(context,topNews.getTopImgUrl(), newsListView.getNewtopimg(),R.drawable.banner_img);
					} else {
						newsListView.getNewtopimg().setBackgroundResource(R.drawable.banner_img);
					}
					newsListView.showHeaderContent();
				} else {
					// An empty response clears topNews, so a header tap shows the no-info toast
					// rather than opening a stale article.
					topNews = null;
					newsListView.hideHeaderContent();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onCancel() {
				newsListView.completeRefresh();
				BabyActivity.this.hideLoading();
			}

			@Override
			public void onFailure2(String msg) {
				newsListView.completeRefresh();
				showToastRes(R.string.tip_network_disable2);
				BabyActivity.this.hideLoading();
			}
		});
		restManager.postEntity(entity);
		}
	}

	/**
	 * Pull-to-refresh restarts the shown type at page 1 and reloads headline and list, without
	 * first blanking the header or removing the footer as refreshNews does.
	 */
	public class NewsRefreshListener implements BabyNewsRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			BabyActivity.this.resetPage(newsType);
			BabyActivity.this.loadTopNews(newsType);
			BabyActivity.this.loadNewsList(newsType, currentPage);
		}
	}

	public class NewsLoadMoreListener implements BabyNewsRefreshListView.OnLoadMoreListener{
		@Override
		public void loadMore() {
			// Offline, the indicator is stopped and the page counter is not advanced, so the next
			// attempt asks for the same page.
			if (!NetworkUtils.checkNetwork(BabyActivity.this, true)) {
				newsListView.completeRefresh();
			} else {
				BabyActivity.this.nextPage(newsType);
				BabyActivity.this.loadNewsList(newsType, currentPage);

			}

		}
	}

	/**
	 * 加载推荐新闻列表.
	 */
	private void loadNewsList(final int requestType, final int currentPage) {
		System.out.println("请求参数："+GlobalContext.getInstance().getUserEntity().getUserId()+requestType+"----10----"+currentPage);
		// Requests 10 items per page for the given type and page. The parameter currentPage
		// shadows the field, so the callbacks compare against the page that was asked for, not a
		// later value of the field.
		HttpEntity entity = ApiRequestBuilder.buildPagedListEntity(GlobalContext.getInstance().getUserEntity().getUserId()+"", requestType, 10, currentPage, GlobalContext.getInstance().getTicket());
		KnowledgeListManager restManager = new KnowledgeListManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl,"getChildrenKnowledgeList");
		restManager.setListener(new BaseHttpManager.ResponseCallback<List<KnowledgeItem>>() {

			public void onSuccess2(List<KnowledgeItem> news) {   
				BabyActivity.this.hideLoading();
				// A null or empty result goes to the last branch; a non-empty result is cached
				// under its type even if the user has since switched to another tab.
				if (news != null && news.size() > 0)
				{
					newsListView.completeRefresh();
					NewsDbFacade.saveNewsItems(news,BabyActivity.this,requestType+"");
					// Results are shown only while requestType still equals newsType, so a late
					// reply for a tab the user left does not overwrite the shown list.
					if (currentPage == 1 && requestType==newsType) {
						newsData.clear(); // 清空当前内容
						newsData.addAll(KnowledgeItemMapper.toMapList(news));
						// The adapter keeps a reference to newsData, so it is built once and later
						// loads just change that list and notify.
						if (newsAdapter == null){
							newsAdapter = new SimpleAdapter(BabyActivity.this, newsData, R.layout.listview_main_newslist, 
									new String[] { "news_title", "news_date"}, new int[] { R.id.tv_title, R.id.tv_date });
							newsListView.setDataAdapter(newsAdapter, newsData);
						}
						newsAdapter.notifyDataSetChanged();
					Logger.debug("检测首页到底是多少个",news.size()+"");
					// A full page of 10 means more may exist, so the footer is reset to allow
					// loading more; a shorter page leaves the footer as it was.
					if(news.size()>=10){
						newsListView.resetFooterView();
					}
					
				    }else if(currentPage>1 && requestType==newsType)//分页需要
                   {
				  if (newsAdapter == null){
					  newsAdapter = new SimpleAdapter(BabyActivity.this, newsData, R.layout.listview_main_newslist,new String[] { "news_title", "news_date"}, new int[] { R.id.tv_title, R.id.tv_date });
					  newsListView.setDataAdapter(newsAdapter, newsData);
				       }
				  // Later pages are not appended from the response itself. The last shown row's
				  // article id is used to query the cache the response was just written into, and
				  // those rows are appended. An empty query result marks the list as fully loaded.
				  String lastdeading = (String)((Map<?, ?>)newsAdapter.getItem(newsAdapter.getCount()-1)).get("news_articleId");
		          if(queryKnowledgeItems(lastdeading,newsType+"").size()==0){
		        	  newsListView.showAllLoaded();
		        	  }
				 newsData.addAll(KnowledgeItemMapper.toMapList(queryKnowledgeItems(lastdeading,newsType+"")));
				 newsAdapter.notifyDataSetChanged();
	    	    }
		      }
			 else if (requestType == newsType) {
				 if (currentPage == 1) {
					 newsData.clear(); // 该类没有文章时不再显示上一类的文章
					 if (newsAdapter != null) {
						 newsAdapter.notifyDataSetChanged();
					 }
					 newsListView.hideFooterView();
				 }
				 newsListView.showAllLoaded();
			 }
		}
		
			@Override
			public void onStart() {

			}

			@Override
			public void onCancel() {
				newsListView.completeRefresh();
				BabyActivity.this.hideLoading();
			}

			@Override
			public void onFailure2(String msg) {
				newsListView.completeRefresh();
				showCustomToastText(msg);
				// Rolls back the type's counter so the next load-more retries the same page.
				BabyActivity.this.revertPage(requestType, currentPage);
				BabyActivity.this.hideLoading();
			}
		});
		restManager.postEntity(entity);
		
	}

	/**
	 * Restores the offline view: a cached headline, if there is one, fills the header, and
	 * newsData is cleared and refilled from the type's cached items.
	 */
	private void loadCachedNews(int type) {
		NewsTop news = NewsDbFacade.queryNewsTop(this,type+"");
		if (news != null) {
			String content = news.getDescription();
			String title = news.getTitle();
			String url = news.getTopImgUrl();
			newsListView.setNewsHeader(url, title, content);
		}
		newsData.clear();
		
		List<HashMap<String, Object>> newsMapList = queryCachedNews(type+"");
			if (newsMapList != null && newsMapList.size() > 0) {//初始化时显示缓存信息
				newsData.addAll(newsMapList);
				if (newsAdapter == null){
					newsAdapter = new SimpleAdapter(BabyActivity.this, newsData, R.layout.listview_main_newslist,
							new String[] { "news_title", "news_date"}, new int[] { R.id.tv_title, R.id.tv_date });
					newsListView.setDataAdapter(newsAdapter, newsData);
				}
				newsAdapter.notifyDataSetChanged();
			}
	}
	
	/**
	 * Reads every cached item of the type and maps each to the adapter's row format.
	 */
	public List<HashMap<String, Object>> queryCachedNews(String newsType){
		List<HashMap<String, Object>> newsData = new ArrayList<HashMap<String, Object>>();
		newsData = KnowledgeItemMapper.toMapList(NewsDbFacade.queryNewsByType(this,newsType));
		return newsData;
	}
  
	/**
	 * Delegates to NewsDbFacade's lookup relative to the given article id within one type;
	 * loadNewsList uses it to build every page after the first.
	 */
	public  List<KnowledgeItem> queryKnowledgeItems(String articleId,String newsType){
		return NewsDbFacade.queryNewsBefore(this, articleId,newsType);
	}
	
}
