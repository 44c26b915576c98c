/*
 * A screen that shows the report-success title in its top bar and closes when the bar's left
 * button is tapped.
 */
package com.zentezo.safeschool.ui.warning;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.widget.TopBarView;

public class WarningReportSuccessActivity extends BaseActivity {
	
	private TopBarView topBar;

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews has to run before loadData, because loadData attaches the click listener to
		// the topBar that initViews looks up.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_warning_report_success);
        initViews();
		loadData();
	}

	
	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(getString(R.string.warning_info_report_success));
	}

}
