/*
 * Shows one baby-guide article in a WebView. onCreate reads the type, article id, title and date
 * from the intent, then looks up the stored article body through NewsDbFacade. If no body is
 * stored, fetchArticleDetail posts a request, saves the result and continues on the same path.
 * LoadArticleTask builds the HTML on a background thread and loads it into the WebView. When the
 * page finishes, ArticleWebViewClient lets network images load and injects a script that sends
 * image taps to the "imagelistner" interface, which opens ShowWebImageActivity.
 */
package com.zentezo.safeschool.babyguide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.NewsDetailManager;
import com.zentezo.safeschool.model.News;
import com.zentezo.safeschool.widget.TopBarView;

import org.apache.http.HttpEntity;

public class BabyDetailsActivity extends BaseActivity {

    private TopBarView topBar;
    private int newsType;
    private WebView webView;
    private String articleId;
    private String date;
    private String title;

    /**
     * Sets onclick only on the img elements that exist when the script runs, so it must run after
     * the page has loaded, which is why onPageFinished calls it. Images added to the page later
     * get no handler. Each handler passes the image's src to openImage.
     */
    private void addImageClickListener() {
        String javascript = "javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()      " +
                "{          window.imagelistner.openImage(this.src);      " +
                "}  " +
                "}" +
                "})()";
        webView.loadUrl(javascript);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
    }

    /**
     * Only news_type 0, 1 and 2 have titles. Any other value, including the -1 used when the extra
     * is missing, gives an empty title.
     */
    protected String getTypeTitle(int type) {
        String title = "";
        switch (type) {
            case 0:
                title = getString(R.string.healthbaodian);
                break;
            case 1:
                title = getString(R.string.babyxinli);
                break;
            case 2:
                title = getString(R.string.interestpeiyang);
                break;
            default:
        }

        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_babyguide_details);

        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.getLeftBtn().setVisibility(View.VISIBLE);

        // Defaults to -1 when the extra is absent, which leaves the top bar title empty.
        newsType = getIntent().getIntExtra("news_type", -1);
        topBar.getTitle().setText(getTypeTitle(newsType));

        articleId = getIntent().getStringExtra("news_articleId");
        title = getIntent().getStringExtra("news_title");
        date = getIntent().getStringExtra("news_date");

        webView = (WebView) findViewById(R.id.news_details_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images are kept off the network while the page lays out.
        // ArticleWebViewClient.onPageFinished lifts this block.
        webView.getSettings().setBlockNetworkImage(true);
        // The page's images call window.imagelistner.openImage(src) (see addImageClickListener).
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openImage(String src) {
                Intent intent = new Intent(BabyDetailsActivity.this, ShowWebImageActivity.class);
                intent.putExtra("image", src);
                startActivity(intent);
            }
        }, "imagelistner");

        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(0, R.anim.roll_down);
                finish();
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; // 禁止长按选择文字
            }
        });

        webView.getSettings().setSupportZoom(true);

        webView.setEnabled(true);
        webView.setWebViewClient(new ArticleWebViewClient());

        // The stored copy is used first, so the network call happens only when no detail row
        // exists. When both intent extras title and date are non-null they are shown instead of
        // the stored values. Otherwise the stored title and createDate are used.
        News news = NewsDbFacade.queryNewsDetail(this, articleId);
        if (news == null) {
            fetchArticleDetail();
        } else if (date != null && title != null) {
            new LoadArticleTask().execute(new String[]{news.getContent(), title, date});
        } else {
            new LoadArticleTask().execute(new String[]{news.getContent(), news.getTitle(), news.getcreateDate()});
        }
    }

    @Override
    protected void onDestroy() {
        // NewsDbFacade keeps only the most recently created helper, so this closes that one.
        NewsDbFacade.closeHelper();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the loading indicator, finishes with the roll-down exit animation and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideLoading();
            finish();
            overridePendingTransition(0, R.anim.roll_down);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the user id, article id and ticket. getUserEntity() must return a non-null user here,
     * because it is dereferenced directly.
     */
    protected void fetchArticleDetail() {
        HttpEntity entity = ApiRequestBuilder.buildArticleEntity("" + GlobalContext.getInstance().getUserEntity().getUserId(), articleId, GlobalContext
                .getInstance().getTicket());
        NewsDetailManager manager = new NewsDetailManager(this, ServerUrls.SET_CAMERA_ALLOW_TIME_URL
                , "getChildrenRaisingKnowledgeDetails");
        manager.setListener(new BaseHttpManager.ResponseCallback<News>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess2(News result) {
                hideLoading();

                // A null result leaves the WebView empty; only the loading indicator is hidden.
                if (result != null) {
                    // The facade takes (context, articleId, date, title, content) and reorders
                    // these into the helper's (articleId, content, title, date).
                    NewsDbFacade.saveNewsDetail(BabyDetailsActivity.this, articleId, result.getcreateDate(), result
                            .getTitle(), result.getContent());
                    if (date != null && title != null) {
                        new LoadArticleTask().execute(new String[]{result.getContent(), title, date});
                    } else {
                        new LoadArticleTask().execute(new String[]{result.getContent(), result.getTitle(),
                                result.getcreateDate()});
                    }
                    webView.setWebViewClient(new ArticleWebViewClient());
                }

            }

            @Override
            public void onFailure2(String err) {
                hideLoading();
                showToastRes(R.string.network_error);

            }

            @Override
            public void onCancel() {
            }
        });
        manager.postEntity(entity);

    }

    /**
     * Run with a String[] holding exactly content, title and date, in that order. doInBackground
     * casts the array and builds the HTML off the UI thread. onPostExecute loads that HTML on the
     * UI thread.
     */
    private class LoadArticleTask extends AsyncTask {

        protected String buildHtml(String... contents) {
            return ArticleHtml.buildHtml(contents[0], contents[1], contents[2]);
        }

        protected void showHtml(String html) {
            // With a null base URL, relative resource paths in the content have no site to resolve
            // against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return buildHtml((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showHtml((String) result);
        }
    }

    private class ArticleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            // Re-enabling network images here means they load only after the text has laid out.
            // The click script is injected last, once the img elements exist.
            view.getSettings().setBlockNetworkImage(false);
            hideLoading();
            super.onPageFinished(view, url);
            addImageClickListener();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means a link tapped inside an article never navigates
            // the WebView.
            return true;
        }
    }
}
