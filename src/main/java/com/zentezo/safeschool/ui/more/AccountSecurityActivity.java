/*
 * Shows the account security screen with two rows, change phone and change password, each opening
 * a server page in WebViewDetailActivity with a value built from the current user's mobile in the
 * URL. onCreate installs the layout, then initViews looks up the top bar and rows and sets the
 * title, then loadData attaches the back and row click listeners. Every lookup is null-checked, so
 * if loadData ran before initViews the listeners would be skipped silently rather than crash.
 */
package com.zentezo.safeschool.ui.more;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.ui.RequestParams;
import com.zentezo.safeschool.widget.TopBarView;

public final class AccountSecurityActivity extends BaseActivity {
    private TopBarView topBar;

    private RelativeLayout changePhoneLayout;
    private RelativeLayout changePasswordLayout;

    @Override
    protected void initViews() {

        topBar = (TopBarView) findViewById(R.id.top_bar);
        changePhoneLayout = (RelativeLayout) findViewById(R.id.change_phone);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.change_password);
        // Copied into a local and null-checked; a missing top bar or title view leaves the title
        // unset instead of throwing.
        TopBarView topBarView = topBar;
        if (topBarView != null) {
            TextView textView = topBarView.getTitle();
            if (textView != null) {
                textView.setText(getString(R.string.account_security));
            }
        }

    }

    @Override
    protected void loadData() {

        TopBarView topBarView = topBar;
        if (topBarView != null) {
            View view = topBarView.getLeftBtn();
            if (view != null) {
                // The back button calls finish() directly rather than going through onBackPressed.
                view.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        finish();
                    }
                });
            }
        }

        RelativeLayout relativeLayout = changePhoneLayout;
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    StringBuilder builder = new StringBuilder();
                    Intent intent = new Intent();

                    String str = ServerUrls.modMobileUrl;

                    // The user is read from GlobalContext at click time, not when the listener is
                    // attached, so the URL uses whichever user is current when tapped. Each
                    // Intrinsics check throws if its value is null, so a click with no user entity
                    // fails here.
                    GlobalContext globalContext = GlobalContext.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(globalContext, "GlobalContext.getInstance()");
                    UserEntity userEntity = globalContext.getUserEntity();

                    Intrinsics.checkExpressionValueIsNotNull(userEntity, "GlobalContext.getInstance().user");
                    // The URL is modMobileUrl, then the literal "/sid/=", then the value
                    // RequestParams.buildMobileParams makes from the mobile number; the sid
                    // therefore travels inside the URL while IS_NEED_SID is passed as false.
                    builder.append(str).append("/sid/=").append(RequestParams.buildMobileParams(userEntity.getMobile()));
                    intent.putExtra("URL", builder.toString());
                    intent.putExtra("MIDDLE_TITLE", AccountSecurityActivity.this.getString(R.string.change_phone));
                    intent.putExtra("IS_NEED_SID", false);
                    intent.setClass((Context) AccountSecurityActivity.this, WebViewDetailActivity.class);
                    AccountSecurityActivity.this.startActivity(intent);
                }
            });
        }

        RelativeLayout passwordLayout = this.changePasswordLayout;
        if (passwordLayout != null) {
            passwordLayout.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    StringBuilder builder = new StringBuilder();
                    Intent intent = new Intent();

                    String str = ServerUrls.revisePasswordUrl;

                    GlobalContext app = GlobalContext.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(app, "GlobalContext.getInstance()");
                    UserEntity userEntity = app.getUserEntity();

                    Intrinsics.checkExpressionValueIsNotNull(userEntity, "GlobalContext.getInstance().user");
                    // Same construction as the phone row, except the base is revisePasswordUrl and
                    // the mobile-derived value is joined with a "?sid=" query separator.
                    builder.append(str).append("?sid=").append(RequestParams.buildMobileParams(userEntity.getMobile()));
                    intent.putExtra("URL", builder.toString());
                    intent.putExtra("MIDDLE_TITLE", AccountSecurityActivity.this.getString(R.string.change_password));
                    intent.putExtra("IS_NEED_SID", false);
                    intent.setClass((Context) AccountSecurityActivity.this, WebViewDetailActivity.class);
                    AccountSecurityActivity.this.startActivity(intent);
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Here the no-title request follows super.onCreate; it still comes before setContentView,
        // which a window feature requires.
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_security);
        initViews();
        loadData();
    }
}
