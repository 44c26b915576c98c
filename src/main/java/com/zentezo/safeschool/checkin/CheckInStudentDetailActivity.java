/*
 * Shows one day's attendance card records for a single student as a list of groups, with a date
 * picker to change the day. The role of the current user decides the request: role 3 and above
 * query one student by the studentId extra, lower roles query by their own user id through the
 * getKidByPid endpoint. selectedDate is shared between the initial load and the picker handler,
 * and each successful response replaces records and toggles between the list and the no-check-in
 * tip.
 */
package com.zentezo.safeschool.checkin;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.CheckInCardAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.CheckInStuDetailManager2;
import com.zentezo.safeschool.model.CheckInCardInfo;
import com.zentezo.safeschool.model.CheckInStuDetailInfo;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.widget.DatePickerPopup;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * @title 学生个人信息页面
 */
public class CheckInStudentDetailActivity extends BaseActivity {
	private TopBarView topBar;


	public GlobalContext app;
	/**
	 * Each inner list is one group of card records, handed to CheckInCardAdapter as it stands.
	 */
	private List<List<CheckInCardInfo>> records = new ArrayList<List<CheckInCardInfo>>();
	private CheckInCardAdapter adapter;
	private ListView listView;
	private RelativeLayout dateLayout;
	private RelativeLayout pageLayout;
	private TextView dateView;
	private String selectedDate = "";
	private RelativeLayout noCheckInLayout;


	private void initCheckInList() {
		String name = getIntent().getStringExtra("studentName");
		// The title is set only when the caller passed a name; a user name in the response
		// replaces it either way.
		if (name != null) {
			topBar.getTitle().setText(DeviceUtils.safeText(name+"考勤"));
		}
		// Requests send the date in "yyyy-MM-dd" form, while the label uses the "yyyy年MM月dd日"
		// display form.
		selectedDate = DateUtils.formatWithLocale(new Date(),"yyyy-MM-dd") ;
		dateView.setText(DateUtils.formatWithPattern(new Date(), "yyyy年MM月dd日"));
		adapter = new CheckInCardAdapter(this);
		adapter.setCardGroups(records);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		loadCheckInCards();
	}

	private void loadCheckInCards() {
		if (NetworkUtils.checkNetwork(CheckInStudentDetailActivity.this, true)) {
			HttpEntity httpEntity;
			boolean isStudent = false;
			String api = null;
			String userId = "";
			// For example, a role of 3 or 4 fetches the card records of the student chosen on the
			// previous screen, while a role of 2 or lower fetches by the user's own id instead.
			if (currentUser.getuserRole() >= 3) {
				isStudent = true;
				userId = getIntent().getStringExtra("studentId");
				api = "IndexQuery/getStudentCard";
			} else {
				isStudent = false;
				// The user id is turned into a String by concatenation, since the request builder
				// takes a String here.
				userId = "" + currentUser.getUserId();
				api = "IndexQuery/getKidByPid";
			}
			// isStudent tells the request builder which of the two id kinds userId holds,
			// alongside the selected day.
			httpEntity = ApiRequestBuilder.buildAttendanceSignEntity(userId, isStudent, selectedDate);
			CheckInStuDetailManager2 manager = new CheckInStuDetailManager2(this, ServerUrls.apiHost, api);
			manager.setListener(new BaseHttpManager.ResponseCallback<List<CheckInStuDetailInfo>>() {
						@Override
						public void onStart() {
							showLoading(getString(R.string.loading_data));
						}

						@Override
						public void onSuccess2(List<CheckInStuDetailInfo> response) {
							hideLoading();
							if ((null != response) && (response.size() > 0)) {
								// When the response has no user, the title set from the extra is
								// kept.
								if (response.get(0).user!= null) {
									String userName = response.get(0).user.USER_NAME;
									topBar.getTitle().setText(DeviceUtils.safeText(userName+"考勤"));
								}
								// records is reassigned from the first element's card list, then
								// handed to the adapter; its size alone decides whether the list
								// or the tip is visible.
								records = response.get(0).card;
								if (records.size()> 0) {
									noCheckInLayout.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}else{
									noCheckInLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
								adapter.setCardGroups(records);
								adapter.notifyDataSetChanged();
							}else if (response != null && response.size()==0){
								noCheckInLayout.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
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
		listView = (ListView) findViewById(R.id.student_checkin_info_list);
		dateLayout = (RelativeLayout) findViewById(R.id.date_ll);
		pageLayout = (RelativeLayout) findViewById(R.id.page_rl);
		dateView = (TextView) findViewById(R.id.date_tv);
		noCheckInLayout = (RelativeLayout) findViewById(R.id.no_checkin_tip_rl);
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CheckInStudentDetailActivity.this.overridePendingTransition(0, R.anim.roll_down);
			}
		});

		dateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final DatePickerPopup datePickerPopup = new DatePickerPopup(CheckInStudentDetailActivity.this);
				datePickerPopup.showAtLocation(pageLayout, Gravity.BOTTOM,0,0);
				datePickerPopup.setOnDateSelectedListener(new DatePickerPopup.OnDateSelectedListener() {

					@Override
					public void onClick(String mYear, String mMonth, String mDay) {
						// The same parsing as the class page: the last character of each part is
						// removed, month and day are zero-padded to two digits, and the raw text
						// is kept if parsing fails.
						String currentDate = mYear + mMonth + mDay;
						dateView.setText(currentDate);
						String date = null;
						String mm = mMonth;
						String dd = mDay;
						try {
							mm = String.format("%02d",Integer.valueOf(mMonth.substring(0, mMonth.length()-1)));
							dd = String.format("%02d",Integer.valueOf(mDay.substring(0, mDay.length()-1)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						date = new StringBuilder().append(mYear.substring(0, mYear.length()-1))
								.append("-").append(mm.substring(0, mm.length())).append("-")
								.append(dd.substring(0, dd.length())).toString();
						// The new date is stored before loadCheckInCards, which reads it to build
						// the request.
						selectedDate = date;
						loadCheckInCards();
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = GlobalContext.getInstance();
		setContentView(R.layout.checkin_student_detail_list);
		initViews();
		loadData();
		// Runs last because it needs the views from initViews and must set selectedDate before the
		// first request.
		initCheckInList();
	}
}
