/*
 * Shows one class's attendance as a grid of students for a single day, lets the user step a day
 * back or forward or pick a date, and opens a student's own attendance on tap. onCreate finds the
 * views, attaches the listeners, then calls showTodayAttendance, which sets today's date and
 * builds the adapter before the first request. selectedDate, held as "yyyy-MM-dd", is the state
 * every date handler changes before calling loadStudentList again. Each successful response
 * replaces students, which the grid's click handler then reads by position.
 */
package com.zentezo.safeschool.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.CheckInStuAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.CheckInClassDetailManager;
import com.zentezo.safeschool.model.CheckInClassDetailInfo;
import com.zentezo.safeschool.model.CheckInStuInfo;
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
 * @title 班级考勤页面
 */
public class CheckInClassDetailActivity extends BaseActivity {


	private TopBarView topBar;

	public GlobalContext app;
	private List<CheckInStuInfo> students = new ArrayList<CheckInStuInfo>();
	private CheckInStuAdapter adapter;
	private GridView studentGrid;
	private TextView dayBeforeView,dayAfterView;
	private TextView dateView;
	/**
	 * Sent with every request in "yyyy-MM-dd" form; the empty start value is overwritten in
	 * showTodayAttendance before the first load.
	 */
	private String selectedDate = "";
	private RelativeLayout pageLayout;


	private void showTodayAttendance() {
		// This title comes from the caller's extra and stays only until a successful response
		// supplies the class name from the server.
		final String name = getIntent().getStringExtra("className");
		topBar.getTitle().setText(DeviceUtils.safeText(name)+"考勤");;
		selectedDate = DateUtils.formatWithLocale(new Date(),"yyyy-MM-dd") ;
		dateView.setText(DateUtils.formatWithPattern(new Date(),"yyyy年MM月dd日"));

		adapter = new CheckInStuAdapter(app);
		// The adapter gets the still-empty list first, so the grid can render while the first
		// request is in flight.
		adapter.setStudents(students);
		studentGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		loadStudentList();
	}

	private void loadStudentList() {
		final String id = getIntent().getStringExtra("classId");
		// When the network check fails, no request is made and the grid keeps whatever it showed
		// before.
		if (NetworkUtils.checkNetwork(CheckInClassDetailActivity.this, true)) {
			HttpEntity httpEntity = ApiRequestBuilder.buildClassSignEntity(id,selectedDate);
			CheckInClassDetailManager manager = new CheckInClassDetailManager(this, ServerUrls.apiHost, "IndexQuery/getStudentList");
			manager.setListener(new BaseHttpManager.ResponseCallback<List<CheckInClassDetailInfo>>() {

						@Override
						public void onStart() {
							showLoading(getString(R.string.loading_data));
						}

						@Override
						public void onSuccess2(List<CheckInClassDetailInfo> response) {
							hideLoading();
							// Only the first element of the response is used: its classname
							// replaces the title and its user list becomes the grid's data.
							if ((null != response) && (response.size() > 0)) {
								String classname = response.get(0).classname;
								topBar.getTitle().setText(DeviceUtils.safeText(classname)+"考勤");
								// students is reassigned rather than filled in place, so the new
								// list must also be handed to the adapter, and the click handler
								// reads this same field.
								students = response.get(0).user;
								adapter.setStudents(students);
								adapter.notifyDataSetChanged();
							}else if(response != null && response.size() == 0){
								students = new ArrayList<CheckInStuInfo>();
								adapter.setStudents(students);
								adapter.notifyDataSetChanged();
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
		topBar.getTitle().setText("");
		studentGrid = (GridView) findViewById(R.id.student_gv);
		dayBeforeView = (TextView) findViewById(R.id.day_before_tv);
		dayAfterView = (TextView) findViewById(R.id.day_after_tv);
		dateView = (TextView) findViewById(R.id.date);
		pageLayout = (RelativeLayout) findViewById(R.id.page_rl);
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CheckInClassDetailActivity.this.overridePendingTransition(0, R.anim.roll_down);

			}
		});
		studentGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// Guards against a position that falls outside students, which is replaced on
				// every successful load.
				if (students.size() > position && position >= 0){
					Intent intent = new Intent(CheckInClassDetailActivity.this,CheckInStudentDetailActivity.class);
					String studentId = students.get(position).USER_ID;
					String studentName = students.get(position).USER_NAME;
					intent.putExtra("studentId",studentId);
					intent.putExtra("studentName",studentName);
					startActivity(intent);
				}
			}
		});
		dayAfterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Date currentDate = new Date();
				// The forward step is taken only when now is later than the parsed next day. If
				// the shown day is yesterday, the next day parses to today, which has begun, so
				// the view advances to today; if the shown day is today, tomorrow has not begun,
				// and the tap does nothing.
				Date afterDate = DateUtils.parseDate(DateUtils.plusOneDay(selectedDate,"yyyy-MM-dd"), "yyyy-MM-dd");
				if (currentDate.after(afterDate)){
					selectedDate = DateUtils.plusOneDay(selectedDate,"yyyy-MM-dd");
					Date showDate = DateUtils.parseDate(selectedDate, "yyyy-MM-dd");
					dateView.setText(DateUtils.formatWithPattern(showDate,"yyyy年MM月dd日"));
					loadStudentList();
				}


			}
		});
		dayBeforeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping back has no lower bound; each tap moves one day earlier and reloads.
				selectedDate = DateUtils.minusOneDay(selectedDate,"yyyy-MM-dd");
				Date date = DateUtils.parseDate(selectedDate, "yyyy-MM-dd");
				dateView.setText(DateUtils.formatWithPattern(date, "yyyy年MM月dd日"));
				loadStudentList();
			}
		});
		dateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final DatePickerPopup datePickerPopup = new DatePickerPopup(CheckInClassDetailActivity.this);
				datePickerPopup.showAtLocation(pageLayout, Gravity.BOTTOM,0,0);
				datePickerPopup.setOnDateSelectedListener(new DatePickerPopup.OnDateSelectedListener() {

					@Override
					public void onClick(String mYear, String mMonth, String mDay) {
						// Each part from the picker has its last character cut off before use. For
						// example, a month of "3" plus one trailing character becomes "3" and then
						// "03". If parsing fails, mm and dd keep the raw picker text. The year is
						// always trimmed by one character.
						String currentDate = mYear + mMonth + mDay;
						// The label shows the raw picker parts joined together, not the
						// "yyyy年MM月dd日" form used by the day buttons.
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
						selectedDate = date;
						loadStudentList();
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// app must be set before showTodayAttendance builds the adapter with it.
		app = GlobalContext.getInstance();
		setContentView(R.layout.checkin_class_detail_stuinfo_list);
		// Views must exist before loadData attaches listeners to them, and showTodayAttendance
		// runs last because it needs both the views and app.
		initViews();
		loadData();
		showTodayAttendance();
	}
}
