/*
 * Lists the classes available to the current user for attendance and opens a class's attendance
 * page. onCreate finds the views, attaches the listeners, then initClassList builds an empty
 * adapter and calls requestClassList, which posts the user's id. When the server returns exactly
 * one class, the list is skipped: that class opens directly and this screen finishes. Otherwise
 * the returned list replaces classes, which the row click handler reads by position.
 */
package com.zentezo.safeschool.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.CheckInClassAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.CheckInClassListManager;
import com.zentezo.safeschool.model.CheckInClassInfo;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * @title 班级选择页面
 */
public class CheckInClassSelectActivity extends BaseActivity {


	private TopBarView topBar;

	private ListView classListView;
	public GlobalContext app;
	/**
	 * Shared by the adapter and the row click handler; replaced as a whole when a multi-class
	 * response arrives.
	 */
	private List<CheckInClassInfo> classes = new ArrayList<CheckInClassInfo>();
	private CheckInClassAdapter adapter;


	private void initClassList() {
		topBar.getTitle().setText("班级选择");

		adapter = new CheckInClassAdapter(app);
		adapter.setClasses(classes);
		classListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		requestClassList();
	}

	/**
	 * The classId and className extras are the keys CheckInClassDetailActivity reads to load and
	 * title its page.
	 */
	private void openClassDetail(CheckInClassInfo info) {
		Intent intent = new Intent(CheckInClassSelectActivity.this, CheckInClassDetailActivity.class);
		String classId = info.CLASS_ID;
		String className = info.CLASS_NAME;
		intent.putExtra("classId", classId);
		intent.putExtra("className", className);
		startActivity(intent);
	}


	private void requestClassList() {
		if (NetworkUtils.checkNetwork(CheckInClassSelectActivity.this, true)) {
			// currentUser is inherited from BaseActivity; its user id is the only parameter of
			// this request.
			HttpEntity httpEntity = ApiRequestBuilder.buildTeacherSignEntity(currentUser.getUserId());
			CheckInClassListManager manager = new CheckInClassListManager(this, ServerUrls.apiHost, "IndexQuery/getclassList");
			manager.setListener(new BaseHttpManager.ResponseCallback<List<CheckInClassInfo>>() {

						@Override
						public void onStart() {
							showLoading(getString(R.string.loading_data));
						}

						@Override
						public void onSuccess2(List<CheckInClassInfo> response) {
							hideLoading();
							// A null or empty response leaves the list as it was, which is empty
							// after the first load.
							if ((null != response) && (response.size() > 0)) {
								// With one class there is nothing to choose, so its page opens at
								// once; finishing here means going back does not return to a
								// one-row list.
								if (response.size() == 1){
									openClassDetail(response.get(0));
									finish();
								}else {
									classes = response;
									adapter.setClasses(classes);
									adapter.notifyDataSetChanged();
								}
							}
						}
						@Override
						public void onFailure2(String message) {
							hideLoading();
							showCustomToastText(message);
						}

						@Override
						public void onCancel() {
							hideLoading();
						}
					});
			manager.postEntity(httpEntity);
		}
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		classListView = (ListView) findViewById(R.id.class_list);
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CheckInClassSelectActivity.this.overridePendingTransition(0, R.anim.roll_down);

			}
		});

		classListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// Guards against a position outside classes, which can be replaced after the
				// listener is set.
				if (classes.size() > position && position >= 0){
					CheckInClassInfo info = classes.get(position);
					openClassDetail(info);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = GlobalContext.getInstance();
		setContentView(R.layout.checkin_class_list);
		initViews();
		loadData();
		// Runs last because it needs topBar and classListView from initViews and app from above.
		initClassList();
	}
}
