/*
 * Shows the about screen: a top bar whose left button goes back, the about text and the app
 * version name, plus two links that open the service agreement or privacy agreement page in
 * WebViewDetailActivity. onCreate builds everything itself and then calls loadData, which only
 * attaches the two link listeners, so the link fields must be looked up first.
 */
package com.zentezo.safeschool.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.widget.TopBar;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TopBar topBar;

	private TextView serviceRuleText;
	private TextView privateRuleText;

	@Override
	protected void initViews() {
	}

	@Override
	protected void loadData() {
		serviceRuleText.setOnClickListener(this);
		privateRuleText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.txt_service_rule:
			intent = new Intent();
			intent.putExtra("URL", ServerUrls.serviceAgreementUrl);
			intent.putExtra("MIDDLE_TITLE", getString(R.string.user_rule_title));
			intent.putExtra("IS_NEED_SID", false);
			intent.setClass(this, WebViewDetailActivity.class);
			break;
		case R.id.txt_private_rule:
			intent = new Intent();
			intent.putExtra("URL", ServerUrls.privacyAgreementUrl);
			intent.putExtra("MIDDLE_TITLE",
					getString(R.string.private_rule_title));
			intent.putExtra("IS_NEED_SID", false);
			intent.setClass(this, WebViewDetailActivity.class);
			break;
		default:
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) 
	{
		// Requested before super.onCreate and setContentView, since a window feature must be set
		// before the content view is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setMode(1);
		topBar.getTilte().setText(R.string.about_us);
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		topBar.getRightBtn().setVisibility(View.GONE);
		
		final TextView tv_about = (TextView) findViewById(R.id.tv_about);
		tv_about.setText(getResources().getString(R.string.about_msg));
		final TextView txtVersion = (TextView) findViewById(R.id.txt_version);


		serviceRuleText = (TextView) findViewById(R.id.txt_service_rule);
		privateRuleText = (TextView) findViewById(R.id.txt_private_rule);

		txtVersion.setText(DeviceUtils.getVersionName(this));
		// Called last because it dereferences serviceRuleText and privateRuleText, which stay null
		// until the two lookups above have run.
		loadData();
	}
}
