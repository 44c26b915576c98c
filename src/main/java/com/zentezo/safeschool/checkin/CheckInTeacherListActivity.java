/*
 * Shows a grid of the school's teachers with their attendance for one day, and lets the user step
 * between days or open one teacher's details. After the views and listeners are set up, initData
 * fixes today's date and requests IndexQuery/getTeacherAttendance for the current user. The
 * previous-day and next-day buttons and the date picker all change the shared date field and call
 * the same fetch. The response's first element supplies the teacher list, which is stored both in
 * students and in the adapter, so a grid tap can read the tapped entry's USER_ID and USER_NAME and
 * pass them to CheckInTeacherDetailActivity.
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
import com.zentezo.safeschool.manager.BaseHttpManager.ResponseCallback;
import com.zentezo.safeschool.manager.CheckInClassStuListManager;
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

public class CheckInTeacherListActivity extends BaseActivity {
	private TopBarView topBar;
	private GridView gridView;
	public GlobalContext globalContext;
	private CheckInStuAdapter adapter;
	/**
	 * Backing list for the grid. The item click handler indexes into this field, so it must be
	 * reassigned together with the adapter's list, as both response branches do.
	 */
	private List<CheckInStuInfo> students = new ArrayList<CheckInStuInfo>();
	private TextView dayBeforeText;
	private TextView dayAfterText;
	private TextView dateText;
	/**
	 * Selected day as yyyy-MM-dd. Every request sends it, and the day buttons and the date picker
	 * step or replace it.
	 */
	private String date = "";
	private RelativeLayout pageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		globalContext = GlobalContext.getInstance();
		setContentView(R.layout.checkin_class_detail_stuinfo_list);
		initViews();
		loadData();
		initData();
	}

	private void initData() {
		// The first title goes through safeText. The success handler later sets it without
		// safeText.
		topBar.getTitle().setText(DeviceUtils.safeText(
				currentUser.getSchoolName()) + "教师考勤");
		date = DateUtils.formatWithLocale(new Date(), "yyyy-MM-dd");
		dateText.setText(DateUtils.formatWithPattern(new Date(), "yyyy年MM月dd日"));
		adapter = new CheckInStuAdapter(globalContext);
		adapter.setStudents(students);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// This call comes last because the response callback updates the adapter created just
		// above.
		fetchTeacherAttendance();
	}

	/**
	 * 获取教师考勤列表
	 */
	private void fetchTeacherAttendance() {
		if (NetworkUtils.checkNetwork(CheckInTeacherListActivity.this, true)) {
			// The request always carries the logged-in user's id, so only the date differs between
			// calls.
			HttpEntity entity = ApiRequestBuilder.buildUserSignEntity(
					currentUser.getUserId()+"", date);
			CheckInClassStuListManager manager = new CheckInClassStuListManager(
					CheckInTeacherListActivity.this, ServerUrls.apiHost,
					"IndexQuery/getTeacherAttendance");
			manager.setListener(new ResponseCallback<List<CheckInClassDetailInfo>>() {

				@Override
				public void onStart() {
					showLoading(getString(R.string.loading_data));
				}

				@Override
				public void onSuccess2(List<CheckInClassDetailInfo> t) {
					hideLoading();
					// The first element's user list replaces the grid's contents. An empty
					// response clears the grid, while a null response leaves the previous day's
					// teachers showing.
					if (t != null && t.size() > 0) {
						topBar.getTitle().setText(
								currentUser.getSchoolName() + "教师考勤");
						students = t.get(0).user;
						adapter.setStudents(students);
						adapter.notifyDataSetChanged();
					} else if (t != null && t.size() == 0) {
						students = new ArrayList<CheckInStuInfo>();
						adapter.setStudents(students);
						adapter.notifyDataSetChanged();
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
		// The title is blank until initData fills in the school name.
		topBar.getTitle().setText("");
		gridView = (GridView) findViewById(R.id.student_gv);
		dayBeforeText = (TextView) findViewById(R.id.day_before_tv);
		dayAfterText = (TextView) findViewById(R.id.day_after_tv);
		dateText  = (TextView) findViewById(R.id.date);
		pageLayout = (RelativeLayout) findViewById(R.id.page_rl);
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckInTeacherListActivity.this.finish();
				CheckInTeacherListActivity.this.overridePendingTransition(0, R.anim.roll_down);
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions outside the current list are ignored, so nothing is opened for them.
				if (students.size() > position && position >= 0) {
					Intent intent = new Intent(
							CheckInTeacherListActivity.this,
							CheckInTeacherDetailActivity.class);
					// The detail screen uses this id only for viewers whose role is above 3. The
					// name becomes its first title.
					String teacherId = students.get(position).USER_ID;
					String teacherName = students.get(position).USER_NAME;
					intent.putExtra("teacherId", teacherId);
					intent.putExtra("teacherName", teacherName);
					startActivity(intent);
				}

			}
		});

		dayAfterText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Date currentDate = new Date();
				Date nextDate = DateUtils.parseDate(
						DateUtils.plusOneDay(date, "yyyy-MM-dd"), "yyyy-MM-dd");
				// 不允许翻到今天之后
				if (currentDate.after(nextDate)) {
					date = DateUtils.plusOneDay(date, "yyyy-MM-dd");
					nextDate = DateUtils.parseDate(date, "yyyy-MM-dd");
					dateText.setText(DateUtils.formatWithPattern(nextDate, "yyyy年MM月dd日"));
					fetchTeacherAttendance();
				}
			}
		});

		dayBeforeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Going back has no lower limit. Each tap subtracts one day, updates the label and
				// fetches again.
				date = DateUtils.minusOneDay(date, "yyyy-MM-dd");
				Date nextDate = DateUtils.parseDate(date, "yyyy-MM-dd");
				dateText.setText(DateUtils.formatWithPattern(nextDate, "yyyy年MM月dd日"));
				fetchTeacherAttendance();
			}
		});

		dateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerPopup popup = new DatePickerPopup(
						CheckInTeacherListActivity.this);
				popup.showAtLocation(pageLayout, Gravity.BOTTOM, 0, 0);
				popup.setOnDateSelectedListener(new DatePickerPopup.OnDateSelectedListener() {

					@Override
					public void onClick(String year, String month, String day){
						// The picker's strings, suffixes included, go straight into the label.
						// Only the request date is normalized below.
						String dateStr = "" + year + month + day;
						dateText.setText(dateStr);

						// 去掉“月”“日”后缀并补足两位
						try{
							// For example, day "7日" is cut to "7" and padded to "07". If parsing
							// throws, the stack trace is printed and the original suffixed text is
							// used unchanged.
							month = String.format("%02d",Integer.parseInt(month.substring(0,month.length() - 1)));
							day = String.format("%02d",Integer.parseInt(day.substring(0,day.length() - 1)));
						}catch(Exception e){
							e.printStackTrace();
						}

						StringBuilder sb = new StringBuilder();
						sb.append(year.substring(0, year.length() - 1)).append("-")
								.append(month.substring(0, month.length()))
								.append("-").append(day.substring(0, day.length()));

						// Unlike the next-day button, a picked date is not checked against today
						// before it is fetched.
						date = sb.toString();
						fetchTeacherAttendance();
					}
				});
			}
		});
	}

}
