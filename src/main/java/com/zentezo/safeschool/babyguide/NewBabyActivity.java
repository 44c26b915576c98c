/*
 * Shows a remote list page in a WebView. onCreate only sets the layout and enables WebView
 * debugging. initViews runs on the first markForeground call: it sets the top bar, configures the
 * WebView, installs a client that opens detail links in WebViewDetailActivity, and loads the list
 * page. The needsInit flag makes that setup run once.
 */
package com.zentezo.safeschool.babyguide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.TopBarView;

import kotlin.NotImplementedError;

/**
 * 新宝资讯
 */
public final class NewBabyActivity extends BaseActivity {

    /**
     * Cleared at the start of initViews, so later foreground calls do not rebuild the WebView.
     */
    private boolean needsInit = true;

    private TopBarView topBar;

    private WebView webView;

    @Override
    @SuppressLint(value = {"SetJavaScriptEnabled"})
    protected void initViews() {
        needsInit = false;

        topBar = (TopBarView) this.findViewById(R.id.top_bar);
        if (topBar != null) {
            TextView title = topBar.getTitle();
            if (title != null) {
                title.setText(getString(R.string.tab_zsh_title));
            }
        }
        if (topBar != null) {
            View leftBtn = topBar.getLeftBtn();
            if (leftBtn != null) {
                leftBtn.setVisibility(View.GONE);
            }
        }

        webView = (WebView) this.findViewById(R.id.newbaby_webview);

        if (webView != null) {
            WebView tempWebView = webView;

            WebSettings webSettings = tempWebView.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);

            // The list is fetched fresh on each load instead of coming from the WebView cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
            webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setAllowFileAccess(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the HTTPS page load HTTP subresources. The setting exists only from
                // Lollipop on, hence the version check.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }

        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only URLs containing "/h5/detail" are intercepted and opened in
                    // WebViewDetailActivity. Returning false for every other URL lets the WebView
                    // navigate by itself.
                    boolean handled = false;
                    if (url.contains("/h5/detail")) {
                        handled = true;
                        // Replaces the activity's own intent with a fresh one and uses it for the
                        // launch, so getIntent() returns this launch intent afterwards.
                        setIntent(new Intent());
                        getIntent().putExtra("URL", url);
                        getIntent().putExtra("MIDDLE_TITLE", getString(R.string.tab_zsh_title));
                        getIntent().putExtra("IS_NEED_SID", false);
                        getIntent().setClass(NewBabyActivity.this, WebViewDetailActivity.class);
                        startActivity(getIntent());
                    }

                    return handled;
                }
            });
        }
        if (webView != null) {
            // Loaded only once, because initViews runs only once per activity.
            webView.loadUrl("https://youliao.163yun.com/h5/list/?appkey=YOUR_APP_KEY&secretkey=YOUR_SECRET_KEY&s=semi");
        }
    }

    @Override
    protected void loadData() {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_baby);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Enables content debugging for WebViews in the whole app process; the API exists from
            // KitKat on.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void markForeground() {
        super.markForeground();
        Logger.info("NewBabyActivity onResume");

        // Setup is deferred until the first time the activity comes to the foreground.
        if (needsInit) initViews();
    }
}
