/*
 * Shows a month of attendance as a seven-column GridView inside a ViewFlipper, built by
 * CalendarAdapter from intent extras and the month records held in GlobalContext. onCreate reads
 * the extras, creates the adapter and grid, then wires the top-bar buttons in loadData. Tapping a
 * day of the shown month opens KaoQingDetailActivity with that date, weekday and class. The right
 * top-bar text opens SelectCheckConditionsActivity with request code 122, and onActivityResult
 * rebuilds the adapter for result codes 31 and 33. The activity is its own gesture listener, but
 * none of its gesture callbacks change the month.
 */
package com.zentezo.safeschool.checkin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.CheckEntity;
import com.zentezo.safeschool.model.KidsEntity;
import com.zentezo.safeschool.model.MonthOfKidKaoqin;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.TopBarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 考勤日历主界面
 */

public class CalendarActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;
	private CalendarAdapter adapter = null;   
	private ViewFlipper viewFlipper;
	private GridView gridView = null;
	/**
	 * Never assigned in this class, so both are 0 when passed to the adapter built for result code
	 * 33.
	 */
	private static int startYear = 0;
	private static int startMonth = 0;
	/**
	 * year and month come from the date extra or a returned result; day is set only in
	 * readIntentExtras, to today's day of month.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private TopBarView topBarView;
	private TextView topDateView;
	private String currentDate = "";
	private String kidName;
	private String selectedKidName;
	private String kidId;
	private String date;
	private String className;
	private String gradeName;
	private String classId;
	/**
	 * Only when this is non-null does tapping a date open the detail screen.
	 */
	private CheckEntity checkEntity;
	private String[]dateParts;
	/**
	 * Month records looked up in GlobalContext under kidId plus date; null when the map has no
	 * entry for that key.
	 */
	private List<MonthOfKidKaoqin> monthKaoqinList;

	/**
	 * Builds a fresh grid on each call, so callers empty the flipper before adding it.
	 */
	private void createGridView() {

		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		Display displayDevice = this.getWindowManager().getDefaultDisplay();
		int width = displayDevice.getWidth();
		int height = displayDevice.getHeight();
		Logger.b("CalendarActivity","屏幕分辨率==height*weight"+height+width);
		gridView = new GridView(this);
		// Seven columns match the weekday mapping in onItemClick, where column 0 is Sunday.
		gridView.setNumColumns(7);
		gridView.setColumnWidth(46);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// Only these two exact resolutions get 69-pixel columns; all others keep 46, and
		// STRETCH_COLUMN_WIDTH fills the remaining width either way.
		if (width == 480 && height == 800) {  //分辩率：480*800
			gridView.setColumnWidth(69);
		} else if (width == 800 && height == 1280) {  //分辩率：800*1280
			gridView.setColumnWidth(69);
		}
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setBackgroundResource(R.drawable.gridview_bk);

		//点击某一天日期得到该天的数据
		gridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result leaves the events it does not consume to the
				// grid, which keeps item clicks working.
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Positions listed in globalContext.weekList are ignored; loadData empties that
				// list before new conditions are chosen.
				if (globalContext.weekList != null && globalContext.weekList.size() > 0) {
					for (Integer w : globalContext.weekList) {
						if (position == w) return;
					}
				}
				//点击任何一个日期时，获取触发的日期操作
				int idx1 = adapter.getStartPosition();
				int idx2 = adapter.getEndPosition();

				// Only cells between the adapter's start and end positions respond; taps outside
				// that range do nothing.
				if (idx1 <= position && position <= idx2) {
					String scheduleDay = adapter.getDateString(position);
					String scheduleYear = adapter.getYear();
					String scheduleMonth = adapter.getMonth();
					String week = "";
					Logger.c("日程历史浏览", scheduleDay);
					// Rows are seven cells wide, so position % 7 gives the weekday: position 10
					// gives 3, which is Wednesday.
					switch (position % 7) {
						case 0: //星期日
							week = "星期日";
							break;
						case 1:  //星期一
							week = "星期一";
							break;
						case 2:  //星期二
							week = "星期二";
							break;
						case 3:  //星期三
							week = "星期三";
							break;
						case 4:  //星期四
							week = "星期四";
							break;
						case 5:  //星期五
							week = "星期五";
							break;
						case 6:  //星期六
							week = "星期六";
							break;
					}
					if (checkEntity != null) {
						Intent intent = new Intent();
						intent.putExtra("week", week);
						intent.putExtra("className", className == null ? "" : className);
						intent.putExtra("gradeName", gradeName == null ? "" : gradeName);
						// The adapter's year, month and day strings are joined with hyphens as
						// they are.
						intent.putExtra("date", scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
						Logger.b("传送的classID", classId);
						intent.putExtra("classId", classId == null ? "" : classId);

						intent.setClass(CalendarActivity.this, KaoQingDetailActivity.class);
						startActivity(intent);

					}

				}

			}

		});
		gridView.setLayoutParams(gridParams);

	}

	@Override
	protected void initViews() {
		topBarView=(TopBarView)findViewById(R.id.top_bar);
		topBarView.getRlRightText().setVisibility(View.VISIBLE);
		topBarView.getRightText().setText(R.string.select_checkin_condition);
		topDateView=(TextView)findViewById(R.id.topDate);
		// The activity itself is the OnGestureListener and receives the callbacks below.
		gestureDetector = new GestureDetector(this);
		viewFlipper = (ViewFlipper)findViewById(R.id.flipper);
		// Emptying the flipper here leaves room for the single grid that onCreate adds.
		viewFlipper.removeAllViews();
	}
	/**
	 * Shows the adapter's year and month as year年month月 followed by a tab, in bold white text of
	 * size 15.
	 */
	public void setDateTitle(TextView dateTitle) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(adapter.getYear()).append("年").append(adapter.getMonth()).append("月").append("\t");
		dateTitle.setText(textDate);
		dateTitle.setTextColor(Color.WHITE);
		dateTitle.setTextSize(15);
		dateTitle.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	protected void loadData() {
		topBarView.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes the calendar with the roll_down exit animation.
				CalendarActivity.this.finish();
				CalendarActivity.this.overridePendingTransition(0, R.anim.roll_down);
			}
		});
		topBarView.getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing weekList makes every position tappable again until the list is filled
				// again.
				globalContext.weekList.clear();
				Intent intent = new Intent();
				intent.putExtra("flag", 0);
				intent.setClass(CalendarActivity.this, SelectCheckConditionsActivity.class);
				// Request code 122 is the one onActivityResult checks; the activity then finishes
				// at once.
				startActivityForResult(intent, 122);
				CalendarActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//接收年级班级页面的数据回传  （考情信息）

		if (requestCode == 122) {
			// Result 31 carries class, grade, check entity and date. Null strings become empty,
			// and the check entity is also stored in globalContext with checkFlag "0".
			if (resultCode == 31) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					className = bundle.getString("className") == null ? "" : bundle.getString("className");
					gradeName = bundle.getString("gradeName") == null ? "" : bundle.getString("gradeName");
					checkEntity = (CheckEntity)bundle.getSerializable("checkEntity");
					classId = bundle.getString("classId") == null ? "" : bundle.getString("classId");
					String kaoqinDate = bundle.getString("date") == null ? "" : bundle.getString("date");
					Logger.b("接收到的考勤信息",classId+"----"+className);
					globalContext.checkEntity = checkEntity;
					globalContext.checkFlag = "0";
					dateParts = DateUtils.splitMonthDay(kaoqinDate);
					String y1=dateParts[0];
					year = Integer.parseInt(y1=="" ? year+"" : y1);
					String m1=dateParts[1];
					month = Integer.parseInt(m1=="" ? month+"" : m1);

					// createGridView creates a new grid, so the old one is removed first
					// to avoid stacking grids in the flipper.
					viewFlipper.removeAllViews();  //日历回退返回时，先移除所有日历视图
					// A new adapter and grid are built for the returned month, keeping today's
					// day, the current kidId and the month records.
					adapter = new CalendarAdapter(this, this.getResources(), year, month, day,classId, kidId,checkEntity,monthKaoqinList);
					createGridView();
					gridView.setAdapter(adapter);
					setDateTitle(topDateView);
					viewFlipper.addView(gridView);
				}

			}else if(resultCode==33) {
				if (data != null) {
					// Result 33 carries the chosen child; the child's id arrives under the classId
					// extra and is stored in kidId.
					selectedKidName=data.getStringExtra("kidName");
					kidId=data.getStringExtra("classId");
					className = data.getStringExtra("className");
					String kiddate=data.getStringExtra("date");
					 String []dateParts = DateUtils.splitMonthDay(kiddate);
					Logger.b("家长选择孩子后最新时间", "" +dateParts);
					year = Integer.parseInt(dateParts[0]);
					month = Integer.parseInt(dateParts[1]);
					// This branch uses the constructor that takes startYear and startMonth and
					// reuses the existing grid; setDateTitle is not called, so the title keeps its
					// earlier month.
					adapter = new CalendarAdapter(this, this.getResources(), startYear, startMonth, year, month, day,classId, kidId);
					gridView.setAdapter(adapter);
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_main);
		// topBarView must exist before readIntentExtras writes the title into it.
		initViews();
		// readIntentExtras reads the month map from globalContext, so it is assigned first.
		globalContext = GlobalContext.getInstance();
		readIntentExtras();
	// Uses the year, month and day that readIntentExtras just filled in.
	adapter = new CalendarAdapter(this, this.getResources(), year, month, day,classId, kidId,checkEntity,monthKaoqinList);
		createGridView();
		gridView.setAdapter(adapter);
		setDateTitle(topDateView);
		// Index 0 makes the grid the first child of the flipper, which initViews emptied.
		viewFlipper.addView(gridView, 0);
		loadData();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {

		// Touches outside the grid also reach the gesture detector.
		return this.gestureDetector.onTouchEvent(me);
	}

	/**
	 * Reads the starting intent extras into fields and sets the title.
	 */
	protected void readIntentExtras() {
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		kidName = intent.getStringExtra("kidName");
		className = intent.getStringExtra("className");
		kidId = intent.getStringExtra("kidId");
		KidsEntity kv = (KidsEntity) intent.getSerializableExtra("allmonthkaoqinofkid");
		// The key is kidId and date concatenated; a null kidId or date joins in as the text
		// "null".
		String keys = kidId + date;
		monthKaoqinList = globalContext.getMonthKaoqinMap().get(keys);
		//全局考勤信息
		classId = intent.getStringExtra("classId");
		gradeName = intent.getStringExtra("gradeName");
		checkEntity = (CheckEntity)intent.getSerializableExtra("checkEntity");

	// Index 0 is used as the year and index 1 as the month of the split date.
	dateParts = DateUtils.splitMonthDay(date);
		String y1=dateParts[0];
		year = Integer.parseInt(y1=="" ? year+"" : y1);
		String m1=dateParts[1];
		month = Integer.parseInt(m1=="" ? month+"" : m1);
		// Today's date without zero padding, so the third part is the day: a date ending in -7
		// gives day 7.
		currentDate = new SimpleDateFormat("yyyy-M-d").format(new Date());
		day = Integer.parseInt(currentDate.split("-")[2]);
		topBarView.getTitle().setText(className == null ? "" : className);
		// The title shows kidName--className only when both are present and kidName is not empty;
		// otherwise it shows the class name or nothing.
		if (kidName != null && className != null && !"".equalsIgnoreCase(kidName)) {
			topBarView.getTitle().setText(kidName + "--" + className);
		}


	}
}
