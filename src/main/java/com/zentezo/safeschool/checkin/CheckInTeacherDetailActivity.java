/*
 * Shows one teacher's check-in card records for a chosen day in a list, loaded from the
 * IndexQuery/getStudentCard endpoint. onCreate finds the views and registers the back and
 * date-picker listeners. initData then sets today's date, binds an empty adapter and sends the
 * first request. Each date pick rewrites the shared date field and repeats the request. The
 * response callback replaces the card groups, rebinds the adapter and switches between the list
 * and the no-records tip.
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
import com.zentezo.safeschool.manager.BaseHttpManager.ResponseCallback;
import com.zentezo.safeschool.manager.CheckInStuDetailManager;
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

public class CheckInTeacherDetailActivity extends BaseActivity {
	private TopBarView topBar;
	private ListView checkInList;
	public GlobalContext globalContext;
	private CheckInCardAdapter adapter;
	/**
	 * Card groups shown by the adapter. It starts empty so the list can be bound before the first
	 * response arrives, and each successful load replaces it as a whole.
	 */
	private List<List<CheckInCardInfo>> cards = new ArrayList<List<CheckInCardInfo>>();
	private RelativeLayout dateLayout;
	private RelativeLayout pageLayout;
	private TextView dateText;
	/**
	 * Request date in yyyy-MM-dd form. initData sets it to today, the date picker rewrites it, and
	 * every loadCheckInData call reads it.
	 */
	private String date = "";
	private RelativeLayout noCheckInTipLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		globalContext = GlobalContext.getInstance();
		setContentView(R.layout.checkin_student_detail_list);
		// The order matters. Views must be found before loadData attaches listeners to them, and
		// initData creates the adapter that the response callback later updates.
		initViews();
		loadData();
		initData();
	}

	private void initData() {
		String teacherName = getIntent().getStringExtra("teacherName");
		// The name from the intent is only a first title. A successful response can overwrite it
		// with the user name the server returns.
		if(teacherName != null) {
			topBar.getTitle().setText(
					DeviceUtils.safeText(teacherName + "考勤"));
		}
		date = DateUtils.formatWithLocale(new Date(), "yyyy-MM-dd");
		dateText.setText(DateUtils.formatWithPattern(new Date(), "yyyy年MM月dd日"));
		adapter = new CheckInCardAdapter(CheckInTeacherDetailActivity.this);
		adapter.setCardGroups(cards);
		checkInList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		loadCheckInData();
	}

	/**
	 * 获取所选日期的考勤打卡记录
	 */
	private void loadCheckInData() {
		if(NetworkUtils.checkNetwork(
				CheckInTeacherDetailActivity.this, true)) {
			// Users with a role above 3 query the teacher id passed in the intent. Any other role
			// queries its own user id, whatever teacher id the intent carries.
			HttpEntity entity =
					ApiRequestBuilder.buildAttendanceSignEntity(
							(currentUser.getuserRole() > 3 ? getIntent().getStringExtra("teacherId")
									: currentUser.getUserId() + ""), true, date);
			CheckInStuDetailManager manager = new CheckInStuDetailManager(
					CheckInTeacherDetailActivity.this, ServerUrls.apiHost,
					"IndexQuery/getStudentCard");
			manager.setListener(new ResponseCallback<List<CheckInStuDetailInfo>>() {

				@Override
				public void onStart() {
					showLoading(getString(R.string.loading_data));
				}

				@Override
				public void onSuccess2(List<CheckInStuDetailInfo> t) {
					hideLoading();
					// Only the first element of the response is used, for both the title and the
					// cards. An empty response shows the tip but leaves the adapter's previous
					// cards in place, and a null response changes nothing.
					if(t != null && t.size() > 0) {
						if(t.get(0).user != null) {
							String teacherName = t.get(0).user.USER_NAME;
							topBar.getTitle().setText(DeviceUtils.safeText(
									teacherName + "考勤"));
						}
						cards = t.get(0).card;
						if(cards.size() > 0) {
							noCheckInTipLayout.setVisibility(View.GONE);
							checkInList.setVisibility(View.VISIBLE);
						} else {
							noCheckInTipLayout.setVisibility(View.VISIBLE);
							checkInList.setVisibility(View.GONE);
						}
						adapter.setCardGroups(cards);
						adapter.notifyDataSetChanged();
					} else if(t != null && t.size() == 0) {
						noCheckInTipLayout.setVisibility(View.VISIBLE);
						checkInList.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure2(String result) {
					hideLoading();
					showCustomToastText(result);
				}

				@Override
				public void onCancel() {
					hideLoading();
				}
			});
			manager.postEntity(entity);
		}
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		checkInList = (ListView) findViewById(
				R.id.student_checkin_info_list);
		dateLayout = (RelativeLayout) findViewById(R.id.date_ll);
		pageLayout = (RelativeLayout) findViewById(R.id.page_rl);
		dateText = (TextView) findViewById(R.id.date_tv);
		noCheckInTipLayout = (RelativeLayout) findViewById(
				R.id.no_checkin_tip_rl);
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckInTeacherDetailActivity.this.finish();
				CheckInTeacherDetailActivity.this.overridePendingTransition(0, R.anim.roll_down);
			}
		});

		dateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerPopup popup = new DatePickerPopup(
						CheckInTeacherDetailActivity.this);
				popup.showAtLocation(pageLayout, Gravity.BOTTOM, 0, 0);
				popup.setOnDateSelectedListener(new DatePickerPopup.OnDateSelectedListener() {

					@Override
					public void onClick(String year, String month, String day){
						// The picker's raw strings, suffixes included, are shown in the date label
						// as they are. The request date is rebuilt separately below.
						String dateStr = "" + year + month + day;
						dateText.setText(dateStr);

						// 去掉“月”“日”后缀并补足两位
						try{
							// For example, month "3月" loses its last character to give "3" and is
							// padded to "03". If parsing throws, the stack trace is printed and
							// month and day keep their original text.
							month = String.format("%02d",Integer.parseInt(month.substring(0,month.length() - 1)));
							day = String.format("%02d",Integer.parseInt(day.substring(0,day.length() - 1)));
						}catch(Exception e){
							e.printStackTrace();
						}

						StringBuilder sb = new StringBuilder();
						// Only the year has its last character cut off here, because month and day
						// were already trimmed and padded. The result follows the same yyyy-MM-dd
						// shape that initData produces.
						sb.append(year.substring(0, year.length() - 1)).append("-")
								.append(month.substring(0, month.length()))
								.append("-").append(day.substring(0, day.length()));

						date = sb.toString();
						loadCheckInData();
					}
				});
			}
		});
	}


}
