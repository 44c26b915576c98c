/*
 * Lets the user pick a year and month and then, depending on the role of the user in
 * GlobalContext, a kid, a class, or a grade and class, and then opens CalendarActivity with that
 * month's check-in data. The role decides which wheels are visible and which list request
 * setupForRole sends. Each successful response fills a wheel and stores its entries in
 * globalContext as dash-joined strings, which the OK handler splits again by position. For a
 * class, the OK handler reads a stored update stamp from the local FinalDb, asks the server for
 * the month's attendance list, and either reuses the stored rows or replaces them. For a kid, the
 * month comes from globalContext's month cache, or is fetched and cached before the calendar
 * opens.
 */
package com.zentezo.safeschool.checkin;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager.ResponseCallback;
import com.zentezo.safeschool.manager.CheckInRecordManager;
import com.zentezo.safeschool.manager.ClassListManager;
import com.zentezo.safeschool.manager.ClassOfTeacherManager;
import com.zentezo.safeschool.manager.MonthKaoqinManager;
import com.zentezo.safeschool.manager.ParentListManager;
import com.zentezo.safeschool.model.CheckEntity;
import com.zentezo.safeschool.model.CheckInItem;
import com.zentezo.safeschool.model.ClassEntity;
import com.zentezo.safeschool.model.ClassOfTeacher;
import com.zentezo.safeschool.model.KidsOfParents;
import com.zentezo.safeschool.model.MonthOfKidKaoqin;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.widget.TopBarView;
import com.obnolio.safeschool.wheelview.ArrayWheelAdapter;
import com.obnolio.safeschool.wheelview.NumericWheelAdapter;
import com.obnolio.safeschool.wheelview.OnWheelChangedListener;
import com.obnolio.safeschool.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.obnolio.afinal.FinalDb;
import net.obnolio.afinal.db.sqlite.DbModel;

import org.apache.http.HttpEntity;

public class SelectCheckConditionsActivity extends BaseActivity {

	/**
	 * Labels for the grade wheel; wheel index i stands for grade number i + 1, the key used in
	 * globalContext's course map and sent by loadClassesOfGrade.
	 */
	private static String[] GRADE_NAMES = {
			"托儿班", "小班", "中班", "大班" };
	/**
	 * Single placeholder entry put on the kid-or-class wheel when the kid or class list comes back
	 * empty.
	 */
	private static String[] NO_CLASS_MSG = {"没有相关班级信息"};

	/**
	 * The year wheel runs from BASE_YEAR to MAX_YEAR, so a wheel index is the year minus
	 * BASE_YEAR: item 0 is 2013 and item 3 is 2016. Every place that reads or sets the year wheel
	 * applies this offset.
	 */
	private static int BASE_YEAR = 2013;
	private static int MAX_YEAR = 2049;

	/**
	 * The single wheel used for roles other than 4; markForeground shows either this view or
	 * gradeClassView, never both.
	 */
	View kidOrClassView;
	View gradeClassView;

	private WheelView yearWheel;
	private WheelView monthWheel;
	WheelView gradeWheel;
	private WheelView classWheel;
	View ymdView;
	private WheelView kidOrClassWheel;

	private TextView dialogHeader;
	private  FinalDb db;
	private Intent intent;
	/**
	 * Entries of the form kidId-className-kidName, built by loadKidsOfParent and also stored as
	 * globalContext.kidEntries.
	 */
	private ArrayList<String> kidList;
	private String userId;
	private TopBarView topBar;
	/**
	 * Role number of the current user; 2, 3 and 4 select the kid, teacher-class and grade-class
	 * paths, and any other value loads no list and matches no branch of the OK handler.
	 */
	private int userRole;
	/**
	 * Set when fresh attendance data is stored in loadAttendanceList, then passed to
	 * CalendarActivity.
	 */
	private CheckEntity checkEntity;
	int timeTag;

	/**
	 * Opens CalendarActivity for one kid and month. The month map in globalContext is keyed by
	 * kidId followed directly by postdate, with no separator. A cached non-empty list skips the
	 * network; otherwise the month is requested and cached before opening. Both paths send the
	 * same four extras.
	 */
	private void loadKidMonth(final String postdate, final String kidId, final String kidName,
			final String className) {
		List<MonthOfKidKaoqin> list = globalContext.getMonthKaoqinMap().get(kidId + postdate);
		
		// An empty cached list is treated like a miss, so the month is fetched again.
		if (list != null && list.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("date", postdate);
			intent.putExtra("kidName", kidName);
			intent.putExtra("className", className);
			intent.putExtra("kidId", kidId);
			intent.setClass(SelectCheckConditionsActivity.this, CalendarActivity.class);
			startActivity(intent);
		} else {
			HttpEntity entity = ApiRequestBuilder.buildKidCheckInOfMonth(kidId, postdate, globalContext.getTicket());
			MonthKaoqinManager manager = new MonthKaoqinManager(SelectCheckConditionsActivity.this,
					ServerUrls.safeSchoolApiUrl, "getKidCheckInOfMonth");
			manager.setListener(new ResponseCallback<List<MonthOfKidKaoqin>>() {

				@Override
				public void onStart() {
					showLoading(getString(R.string.loading_data));
				}

				@Override
				public void onSuccess2(List<MonthOfKidKaoqin> t) {
					hideLoading();

					// A null list only hides the loading view. An empty list shows a toast and is
					// not cached, so the next attempt asks the server again.
					if (t != null) {
						if (t.size() == 0) {
							showToast("没有相关记录");
						} else {
							globalContext.getMonthKaoqinMap().put(kidId + postdate, t);
							Intent intent = new Intent();
							intent.putExtra("date", postdate);
							Logger.debug("发送的kid+date", postdate + kidId);
							Logger.debug("发送的孩子姓名和班级姓名", kidName + "----" + className);
							intent.putExtra("kidName", kidName);
							intent.putExtra("className", className);
							intent.putExtra("kidId", kidId);
							intent.setClass(SelectCheckConditionsActivity.this, CalendarActivity.class);
							startActivity(intent);
					
							}
					}
				}

				@Override
				public void onFailure2(String t) {
					hideLoading();
					showCustomToastText(t);
				}

				@Override
				public void onCancel() {
					hideLoading();
				}
			});
			manager.postEntity(entity);
		}
	}

	/**
	 * Builds wheel labels from the second dash-separated field of each entry: 35-Rose gives Rose,
	 * and kidId-className-kidName gives the class name. The output keeps the input's length and
	 * order, so a wheel index also indexes the source entries.
	 */
	private String[] formatClassNames(String classnames[]) {
		String intneedNames[] = new String[classnames.length];
		for (int i = 0; i < classnames.length; i++) {
			String t[] = classnames[i].split("-");
			if (t[1] != null) {
				intneedNames[i] = t[1];
			} else {
				Logger.debug("班级详情出现班级无名称", classnames[i]);
			}

		}
		return intneedNames;
	}

	/**
	 * Resets the per-month check data kept in globalContext. dayNames gets 31 fresh slots, one
	 * for each possible day of a month.
	 */
	private void clearCheckCache() {

		globalContext.periodMap.clear();
		globalContext.dayNames = new String[31];
		globalContext.weekNames.clear();
	}
	
	/**
	 * Turns the wheel indices back into a year and month: year item plus BASE_YEAR and month item
	 * plus 1, so items 2 and 0 give 2015 and 1. It parses the result with the yyyy-MM pattern and
	 * compares it with now. It shows the tip toast itself when it returns true, so callers only
	 * need to stop.
	 */
	private boolean isDateInFuture(){
		String mon = DateUtils.formatYearMonth(yearWheel.getCurrentItem() + BASE_YEAR, monthWheel.getCurrentItem() + 1);
		
		boolean result = DateUtils.parseDate(mon, "yyyy-MM").after(new Date());
		if(result){
			showToastRes(R.string.tip_checkin_cannot_after_current_time);
		}
		return result;
	}

	/**
	 * Binds the views and sets both date wheels to the current year and month. The month wheel
	 * index equals Calendar.MONTH because that value is zero-based and the wheel starts at 1:
	 * Calendar.MONTH 2 selects item 2, which is shown as 3.
	 */
	@Override
	protected void initViews() {
		topBar = ((TopBarView) findViewById(R.id.top_bar));
		intent = getIntent();
		Bundle eBundle = intent.getExtras();
		// Expects the starting intent to carry extras with an int flag: 0 shows the back button,
		// and any other value hides it.
		if (eBundle.getInt("flag") == 0) {
			/* 显示返回键 */
			topBar.getLeftBtn().setVisibility(View.VISIBLE);
		} else {
			/* 不显示返回键 */
			topBar.getLeftBtn().setVisibility(View.GONE);
		}
		topBar.getRlRightText().setVisibility(View.VISIBLE);
		topBar.getRightText().setText(R.string.ok);
		topBar.getTitle().setText(R.string.select_checkin_condition);
		kidOrClassView = findViewById(R.id.selectclassorkid);
		kidOrClassWheel = (WheelView) kidOrClassView.findViewById(R.id.selectkidorgrade_wheel);
		ymdView = findViewById(R.id.ymd_wheel);
		yearWheel = (WheelView) ymdView.findViewById(R.id.year);
		monthWheel = (WheelView) ymdView.findViewById(R.id.month);
		gradeClassView = findViewById(R.id.gradeclass_wheel);
		gradeWheel = (WheelView) gradeClassView.findViewById(R.id.selectgrade_wheel);
		classWheel = (WheelView) gradeClassView.findViewById(R.id.selectclass_wheel);
		dialogHeader = (TextView) findViewById(R.id.dialog_header);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		NumericWheelAdapter adapter = new NumericWheelAdapter(BASE_YEAR, MAX_YEAR);
		yearWheel.setAdapter(adapter);
		yearWheel.setLabel(getString(R.string.year));
		yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - BASE_YEAR);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setLabel(getString(R.string.month));
		Logger.debug("初始化時間", timeTag + "--" + calendar.get(Calendar.YEAR) + "--"
				+ calendar.get(Calendar.MONTH));
		monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));

		int item_size = this.getResources().getDimensionPixelSize(R.dimen.whellview_size);
		/* 所有滚轮使用同样的尺寸 */
		yearWheel.itemSize = item_size;
		monthWheel.itemSize = item_size;
		kidOrClassWheel.itemSize = item_size;
		classWheel.itemSize = item_size;
		gradeWheel.itemSize = item_size;

	}

	/**
	 * Forwards to onKeyDown, so the back-key handling there applies to this callback too.
	 */
	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {

		onKeyDown(keyCode,event);
	}

	/**
	 * Only attaches listeners and sends no request. The grade listener refreshes the class wheel
	 * from globalContext's course map, and the OK button runs the query for the current role.
	 */
	@Override
	protected void loadData() {

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the wheel index to a grade number: index 0 gives grade 1, matching the
				// course map keys.
				int grade = newValue + 1;

				if (globalContext.getCourseMap() != null
						&& globalContext.getCourseMap().size() > 0) {
					// If a grade's classes have not arrived yet, the lookup gives null and the
					// class wheel keeps the previous grade's classes. loadClassesOfGrade fills the
					// wheel when that grade's response arrives, provided the grade is still
					// selected.
					String _classNames[] = globalContext.getCourseMap().get(grade) == null ? null
							: formatClassNames(globalContext.getCourseMap().get(grade));
					if (_classNames != null && _classNames.length > 0) {
						classWheel.setAdapter(new ArrayWheelAdapter<String>(_classNames));
						// Selects the middle entry: with 5 classes, item 2.
						classWheel.setCurrentItem(_classNames.length / 2);
					}
					
					if (_classNames != null && _classNames.length==0) {
						showToast("没有相关班级信息");
						classWheel.setAdapter(null);
				}

			}

		}};
		gradeWheel.addChangingListener(listener);
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {



			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The OK button. The network and future-month checks return before anything is shown or
		// cleared. The role checks below run after showLoading and clearCheckCache, so each of
		// them hides the loading view before returning.
		topBar.getRlRightText().setOnClickListener(new View.OnClickListener() {
			// Stored update stamp for the selected class and month; it is reset to null on every
			// tap, so a value from an earlier class is not sent again.
			private String lastTime;
			@Override
			public void onClick(View v) {
				globalContext.weekList.clear();
				lastTime = null;

				if (!NetworkUtils.checkNetwork(SelectCheckConditionsActivity.this,true)) {
					showToastRes(R.string.network_error);
					return;
				}
				
				if(isDateInFuture()) return;
				
				showLoading(getString(R.string.loading_data));
				clearCheckCache();
	
				// Year-month string used as the request date and as part of the cache and database
				// keys.
				final String postDate = DateUtils.formatYearMonth(
						yearWheel.getCurrentItem() + BASE_YEAR, monthWheel.getCurrentItem() + 1);
				Logger.debug("测试到的postDate的时间",
						postDate + "------" + (yearWheel.getCurrentItem() + BASE_YEAR) + "-----"
								+ (monthWheel.getCurrentItem() + 1));
				// 管理员
			
				
				// 选择班级和年级的情况
				if (userRole == 4) {
					// Role 4 path: the grade and class come from the two wheels, and the class id
					// comes from the course map entry classId-className.
					if (globalContext.getCourseMap() == null
							|| globalContext.getCourseMap().size() <= 0) {
						hideLoading();
						showToast("请选择有效班级");
						return;
				}

					if (gradeWheel.getCurrentItem() < 0 || gradeWheel.getCurrentItem() > 4) {
						hideLoading();
						showToast("请选择有效的年级");
						return;
					}

					// Rejects a class index outside the selected grade's list, for example while
					// the class wheel still shows another grade's entries.
					String[] gradeClasses = globalContext.getCourseMap().get(gradeWheel.getCurrentItem() + 1);
					if (gradeClasses == null || classWheel.getCurrentItem() < 0
							|| classWheel.getCurrentItem() >= gradeClasses.length) {
						hideLoading();
						showToast("请选择有效的班级");
						return;
					}
					// Splits an entry such as 35-Rose into class id 35 and class name Rose.
					final String classId = globalContext.getCourseMap()
							.get(gradeWheel.getCurrentItem() + 1)[classWheel.getCurrentItem()]
							.split("-")[0];

					Logger.debug("发送的grade", gradeWheel.getCurrentItem() + "----");
					String className = globalContext.getCourseMap()
							.get(gradeWheel.getCurrentItem() + 1)[classWheel.getCurrentItem()]
							.split("-")[1];
					final String gradeName = GRADE_NAMES[gradeWheel.getCurrentItem()];

					if (classId == null || "".equalsIgnoreCase(classId)) {
						hideLoading();
						showToast("请选择有效的班级");
						return;
					}

					// Reads the stored stamp for this class and month, with both values escaped by
					// sqlEscapeString. Any exception leaves lastTime null, and an empty stamp is
					// then sent below.
					try {
						DbModel model = db
								.findDbModelBySQL("select localLastTime from CheckEntity  where classId="
										+ DatabaseUtils.sqlEscapeString(classId) + " and date="
										+ DatabaseUtils.sqlEscapeString(postDate));
						if (model != null) {
							lastTime = (String) model.get("localLastTime");
							Logger.debug("检测本地时间戳", lastTime);
						}

					} catch (Exception e) {
					}

					if (TextUtils.isEmpty(gradeName) || TextUtils.isEmpty(className)) {
						hideLoading();
						return;
					}

					if (lastTime != null && !"".equalsIgnoreCase(lastTime)) {
						Logger.debug("输入参数", postDate + "---" + classId + "---" + lastTime + "---"
								+ gradeName + "--" + className);
						loadAttendanceList(postDate, classId, lastTime, gradeName, className);

					} else {
						loadAttendanceList(postDate, classId, "", gradeName, className);
					}

				}

				// 老师
				if (userRole == 3) {

					// Role 3 path: the wheel index picks the same position in
					// globalContext.classEntries, because formatClassNames keeps the order.
					if (globalContext.classEntries == null || globalContext.classEntries.size() <= 0) {
						hideLoading();
						showToast("请选择有效的班级");
						return;
					}

					// Entries look like classId-gradeId, six spaces and the class name. Splitting
					// on the dash gives the class id and a second field holding the grade id, the
					// spaces and the class name: 12-3      Rose gives 12 and 3      Rose.
					final String classId = globalContext.classEntries.get(kidOrClassWheel.getCurrentItem()).split("-")[0];
					String classandGrade = globalContext.classEntries.get(kidOrClassWheel.getCurrentItem()).split("-")[1];
					Logger.debug("classandGrade", classandGrade);
					// 班级的获取

					String s = classandGrade.substring(0, classandGrade.length());
					// s and s1 both hold the whole second field, so this same text is passed below
					// as both the grade name and the class name.
					String s1 = (String) classandGrade.subSequence(0, classandGrade.length());

					if (classId == null || "".equalsIgnoreCase(classId)) {
						hideLoading();
						showToast("请选择有效的班级");
						return;
					}

					// Same local stamp lookup as in the role 4 path.
					try {
						DbModel model = db
								.findDbModelBySQL("select localLastTime from CheckEntity  where classId="
										+ DatabaseUtils.sqlEscapeString(classId) + " and date="
										+ DatabaseUtils.sqlEscapeString(postDate));
						if (model != null) {
							lastTime = (String) model.get("localLastTime");

						}

					} catch (Exception e) {
					}

					if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s)) {
						hideLoading();
						showToast("班级或年级错误");
						return;
					}

					if (lastTime != null && !"".equalsIgnoreCase(lastTime)) {
						loadAttendanceList(postDate, classId, lastTime, s1, s);
					} else {
						loadAttendanceList(postDate, classId, "", s1, s);
					}

				}

				// 家长
				if (userRole == 2) {

					// Role 2 path: entries are kidId-className-kidName, picked by wheel index in
					// the order loadKidsOfParent built them.
					if (globalContext.kidEntries == null || globalContext.kidEntries.size() <= 0) {
						hideLoading();
						showToast("请选择有效的孩子");
						return;

					}

					final String kidId = globalContext.kidEntries.get(kidOrClassWheel.getCurrentItem()).split("-")[0];
					String className = globalContext.kidEntries.get(kidOrClassWheel.getCurrentItem()).split("-")[1];
					String kidName = globalContext.kidEntries.get(kidOrClassWheel.getCurrentItem()).split("-")[2];

					if (kidId == null || "".equalsIgnoreCase(kidId)) {
						hideLoading();
						showToast("请选择有效的孩子");
					} else {

						if (TextUtils.isEmpty(kidId) || TextUtils.isEmpty(postDate)
								|| TextUtils.isEmpty(className) || TextUtils.isEmpty(kidName)) {
							hideLoading();
							showToast("请选择正确的孩子信息或日期");
							return;
						}
						Logger.debug("孩子的id", kidId);
						loadKidMonth(postDate, kidId, kidName, className);
					}
				}
			}

		});

	}

	
	/**
	 * Rereads the user from GlobalContext and shows the grade and class wheels only for role 4,
	 * with the single wheel otherwise. It then calls setupForRole, so every resume sends the
	 * role's list requests and moves the date wheels back to the current month.
	 */
	@Override
	public void markForeground() {
		super.onResume();
		currentUser = GlobalContext.getInstance().getUserEntity();
		userRole = currentUser.getuserRole();
		userId = currentUser.getUserId() + "";
		Logger.info("yd", "select onresume");
		if (userRole == 4) {
			kidOrClassView.setVisibility(View.GONE);
			gradeClassView.setVisibility(View.VISIBLE);
		} else {
			kidOrClassView.setVisibility(View.VISIBLE);
			gradeClassView.setVisibility(View.GONE);
		}
		setupForRole(userRole);
		
	}

	/**
	 * Sends the list request for the role and resets the date wheels to the current year and
	 * month. Role 4 fills the grade wheel with GRADE_NAMES and sends one class request per grade,
	 * four in all. Each of those responses stores only its own grade in the course map.
	 */
	public void setupForRole(int userRole) {
		switch (userRole) {
		case 2:
			loadKidsOfParent(userId);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - BASE_YEAR);
			// 日历的值和角标差1
			monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
			break;
		case 3:
			loadClassesOfTeacher(userId);
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTimeInMillis(System.currentTimeMillis());
			yearWheel.setCurrentItem(calendar1.get(Calendar.YEAR) - BASE_YEAR);
			// 日历的值和角标差1
			monthWheel.setCurrentItem(calendar1.get(Calendar.MONTH));
			break;
		case 4:
			gradeWheel.setCurrentItem(0, true);
			gradeWheel.setAdapter(new ArrayWheelAdapter<String>(GRADE_NAMES));
			for (int i = 0; i < GRADE_NAMES.length; i++) {
				Logger.info("请求的年级", (i + 1) + "");
				// Grade numbers are sent as the strings 1 to 4 and parsed back to integers when
				// the response is handled.
				loadClassesOfGrade(i + 1 + "");
			}
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTimeInMillis(System.currentTimeMillis());
			yearWheel.setCurrentItem(calendar2.get(Calendar.YEAR) - BASE_YEAR);
			// 日历的值和角标差1
			monthWheel.setCurrentItem(calendar2.get(Calendar.MONTH));
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the kids for the user in globalContext. On success the wheel shows each kid's class
	 * name, and the full entries go to globalContext.kidEntries, which the OK handler indexes by
	 * wheel position.
	 */
	public void loadKidsOfParent(String userId) {
		// Without a network it sends no request, leaving the wheel and kidEntries as they were.
		if (!NetworkUtils.checkNetwork(SelectCheckConditionsActivity.this,true)) {
			return;
		}

		HttpEntity entity = ApiRequestBuilder.buildKidsOfParent(globalContext.getUserEntity()
				.getUserId()
				+ "", globalContext.getTicket());
		ParentListManager manager = new ParentListManager(GlobalContext.getInstance(),
				ServerUrls.safeSchoolApiUrl, "getKidsOfParent");

		manager.setListener(new ResponseCallback<List<KidsOfParents>>() {
			private String kidName;

			@Override
			public void onStart() {
				showLoading("");
			}

			@Override
			public void onSuccess2(List<KidsOfParents> t) {
				hideLoading();
				if (t != null) {
					if (t.size() == 0) {
						// An empty result still replaces kidEntries with an empty list, so the OK
						// handler reports that there is no kid instead of using old entries.
						globalContext.kidEntries = new ArrayList<String>();
						showToast("没有相关孩子信息");
						kidOrClassWheel.setAdapter(new ArrayWheelAdapter<String>(NO_CLASS_MSG));
						return;
					}

					kidList = new ArrayList<String>();
					String className;
					String kidId;
					for (int i = 0; i < t.size(); i++) {
						kidId = t.get(i).getKidId();
						className = t.get(i).getClassName();
						kidName = t.get(i).getKidName();
						// Entry format kidId-className-kidName, for example 8-ClassA-NameB.
						kidList.add(kidId + "-" + className + "-" + kidName);

					}
					kidOrClassWheel.setAdapter(new ArrayWheelAdapter<String>(formatClassNames(kidList.toArray(new String[kidList.size()]))));

					// Selects the middle kid: item 1 of 3.
					kidOrClassWheel.setCurrentItem(kidList.size() / 2, true);
					globalContext.kidEntries = kidList;
				}

			}

			// Failure only hides the loading view; kidEntries keeps its previous value.
			@Override
			public void onFailure2(String t) {
				hideLoading();
			}

			@Override
			public void onCancel() {
				hideLoading();
			}
		});

		manager.postEntity(entity);

	}

	/**
	 * Requests the classes for the user in globalContext. Entries are stored in
	 * globalContext.classEntries as classId-gradeId, six spaces and the class name, and the wheel
	 * shows only the text after the dash.
	 */
	public void loadClassesOfTeacher(String userId) {
		if (!NetworkUtils.checkNetwork(SelectCheckConditionsActivity.this,true)) {
			return;
		}

		HttpEntity entity = ApiRequestBuilder.buildClassOfTeacher(globalContext.getUserEntity()
				.getUserId()
				+ "", globalContext.getTicket());
		ClassOfTeacherManager manager = new ClassOfTeacherManager(GlobalContext.getInstance(),
				ServerUrls.safeSchoolApiUrl, "getClassOfTeacher");

		manager.setListener(new ResponseCallback<List<ClassOfTeacher>>() {

			@Override
			public void onStart() {
				showLoading("");
			}

			@Override
			public void onSuccess2(List<ClassOfTeacher> t) {
				hideLoading();

				if (t != null && t.size() > 0) {

					List<String> datas = new ArrayList<String>();
					String className;
					String classId;
					String gradeId;
					for (int i = 0; i < t.size(); i++) {
						className = t.get(i).getClassName();
						classId = (t.get(i).getClassId()) + "";
						gradeId = (t.get(i).getGradeType()) + "";
						datas.add(classId + "-" + gradeId + "      " + className);

					}
					kidOrClassWheel.setAdapter(new ArrayWheelAdapter<String>(formatClassNames(datas.toArray(new String[datas.size()]))));
					kidOrClassWheel.setCurrentItem(datas.size() / 2, true);

					globalContext.classEntries = datas;
				} else if (t != null && t.size() == 0) {

					showToast("没有相关班级信息");
					kidOrClassWheel.setAdapter(new ArrayWheelAdapter<String>(NO_CLASS_MSG));

					// An empty result replaces classEntries, so the OK handler does not pick a
					// class from an earlier list.
					globalContext.classEntries = new ArrayList<String>();
					return;

				}

			}

			@Override
			public void onFailure2(String t) {
				hideLoading();
			}

			@Override
			public void onCancel() {
				hideLoading();
			}

		});
		manager.postEntity(entity);
	}

	/**
	 * Requests one grade's classes and stores them in the course map under that grade number as
	 * classId-className entries, where an empty list becomes an empty array. No loading view is
	 * shown at start, but success, failure and cancel all hide it.
	 */
	public void loadClassesOfGrade(final String grade) {
		if (!NetworkUtils.checkNetwork(SelectCheckConditionsActivity.this,true)) {
			return;
		}
		HttpEntity entity = ApiRequestBuilder.buildAttendanceClass(grade, GlobalContext.getInstance().getUserEntity()
				.getUserId()
				+ "", GlobalContext.getInstance().getTicket());
		ClassListManager manager = new ClassListManager(GlobalContext.getInstance(),
				ServerUrls.safeSchoolApiUrl, "getAttendanceClass");

		manager.setListener(new ResponseCallback<List<ClassEntity>>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess2(List<ClassEntity> t) {
				hideLoading();
				if (t != null) {
					if (t.size() == 0) {
						globalContext.getCourseMap().put(Integer.parseInt(grade), new String[] {});
					}
					String datas[] = new String[t.size()];
					for (int i = 0; i < t.size(); i++) {
						datas[i] = (t.get(i).getClassId() + "-" + t.get(i).getClassName());

					}
					globalContext.getCourseMap().put(Integer.parseInt(grade), datas);

				}
				// Only the response for the grade currently selected on the grade wheel fills the
				// class wheel, using that grade's entries.
				if (Integer.parseInt(grade) == gradeWheel.getCurrentItem() + 1) {
					String list[] = globalContext.getCourseMap().get(Integer.parseInt(grade));
					// A null or empty entry clears the class wheel and shows a toast.
					if (list != null && list.length > 0) {
						classWheel.setAdapter(new ArrayWheelAdapter<String>(formatClassNames(list)));
						classWheel.setCurrentItem(list.length / 2, true);
						classWheel.setCyclic(false);
					} else {
						showToast("没有相关班级信息");
						classWheel.setAdapter(null);
					}

				}

			}

			@Override
			public void onFailure2(String t) {
				hideLoading();
			}

			@Override
			public void onCancel() {
				hideLoading();
			}

		});
		manager.postEntity(entity);
	}

	/**
	 * The layout must be set before initViews looks up views, and db must exist before any OK tap
	 * reads from it. setupForRole also runs again from onResume through markForeground.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectcheckconditions_activity);
		db = FinalDb.create(this);
		initViews();
		userRole = currentUser.getuserRole();
		userId = currentUser.getUserId() + "";
		setupForRole(userRole);
		loadData();
	}

	/**
	 * Back closes the screen with the roll_down exit animation and consumes the key; other keys go
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.roll_down);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	/**
	 * Hands all work to markForeground, which also makes the super.onResume call.
	 */
	@Override
	protected void onResume() {
		markForeground ();
	}
	
	/**
	 * 加载某个班级的考勤列表信息
	 * @param postDate
	 * @param classId
	 * @param lastTime ：最后一次获取考勤信息的服务器时间戳，如果本地有数据，则为数据返回的最后更新时间
	 * @param gradeName
	 * @param className
	 */
	protected void loadAttendanceList(final String postDate, final String classId, final String lastTime,
			final String gradeName, final String className) {
		
		// lastTime is empty when no stored stamp was found for this class and month.
		HttpEntity entity = ApiRequestBuilder.buildAttendanceList(classId, globalContext.getUserEntity()
				.getUserId()
				+ "", postDate, lastTime, globalContext.getTicket());
		Logger.debug("输入参数post", classId + "---"
				+ globalContext.getUserEntity().getUserId() + "---" + postDate + "---"
				+ lastTime);
		CheckInRecordManager manager = new CheckInRecordManager(SelectCheckConditionsActivity.this,
				ServerUrls.safeSchoolApiUrl, "getAttendanceList");
		manager.setListener(new ResponseCallback<List<CheckInItem>>() {

			@Override
			public void onStart() {
				showLoading(getString(R.string.loading_data));
			}

			// A non-null list either reuses the stored month or stores the new data, and then
			// opens CalendarActivity. A null list only shows the temporary-data tip, and only when
			// globalContext.checkInErrorMessage holds text.
			@Override
			public void onSuccess2(List<CheckInItem> t) {
				hideLoading();
				if ((t != null)) {
					// An empty list while modifyNewestTime is empty takes the stored-data path:
					// the entity and its items are read by the key classId + postDate. A missing
					// entity ends with an error toast instead of opening the calendar, and every
					// path in this branch returns.
					if (t.size() == 0
							&& TextUtils.isEmpty(SelectCheckConditionsActivity.this.globalContext.modifyNewestTime)) {

						if (t.size() == 0 && TextUtils.isEmpty(SelectCheckConditionsActivity.this.globalContext.modifyNewestTime)) {
							// Items come back in ascending order and are attached to the entity
							// only when there are some.
							List<CheckInItem> checkInItems = db.findAllByWhere(CheckInItem.class,
									"classidanddate=" + DatabaseUtils.sqlEscapeString(classId + postDate), "asc");
							CheckEntity checkEntity = db.findById(classId + postDate,
									CheckEntity.class);
							Logger.debug(
									"本地是是否有记录",
									checkEntity == null ? null
											: checkEntity.getClassId());
							if (checkEntity == null) {
								showToastRes(R.string.something_error);
								return;
							}
							if (checkInItems != null && checkInItems.size() > 0
									&& checkEntity != null) {
								checkEntity.setCheckInList(checkInItems);
							}

							Intent intent = new Intent();
							intent.putExtra("date", postDate);
							intent.putExtra("classId", classId);
							Logger.debug("classID", classId);
							intent.putExtra("className", className);
							intent.putExtra("gradeName", gradeName);

							checkEntity.getCheckInList();
							intent.putExtra("checkEntity", checkEntity);
							intent.setClass(SelectCheckConditionsActivity.this,
									CalendarActivity.class);
							startActivity(intent);
							return;

						}

					} else {
						// The result is stored under classId + postDate, for example "35" +
						// "2015-03" gives "352015-03". This is the same key used by findById and
						// the classidanddate lookup above. modifyNewestTime is reset to "" once the
						// data is stored.
						checkEntity = new CheckEntity(globalContext.modifyNewestTime, postDate,
								classId, t);
						checkEntity.setClassidanddate(classId + postDate);

						// Old rows for the same key are deleted before saving, so the month holds
						// only the latest response. This branch also runs for an empty list when
						// modifyNewestTime is set, which stores an entity with no items.
						try {
							db.deleteById(CheckEntity.class, classId + postDate);
						} catch (Exception e) {
							db.save(checkEntity);
						}
						db.save(checkEntity);
						// Each item gets the same classidanddate key that the stored-data path
						// above queries.
						for (CheckInItem checkInItem : t) {
							checkInItem.setClassidanddate(classId + postDate);
							try {
								db.deleteById(CheckInItem.class, classId + postDate);
							} catch (Exception e) {
								db.save(checkInItem);

							}
							db.save(checkInItem);
						}

						globalContext.modifyNewestTime = "";
					}

					// Reached only after storing, since the stored-data branch returns on every
					// path; it sends the checkEntity field that was just built.
					Intent intent = new Intent();

					Logger.debug("传递的日期", postDate);
					intent.putExtra("date", postDate);
					intent.putExtra("classId", classId);
					Logger.debug("classID", classId);
					intent.putExtra("className", className == null ? "" : className);
					intent.putExtra("gradeName", gradeName);
					intent.putExtra("checkEntity", checkEntity);
					intent.setClass(SelectCheckConditionsActivity.this, CalendarActivity.class);
					startActivity(intent);
				} else {
					// The message is cleared after the tip is shown, so the tip appears once for
					// each message.
					if (!(globalContext.checkInErrorMessage == null
							|| "".equalsIgnoreCase(globalContext.checkInErrorMessage))) {

						showToastRes(R.string.tip_temptory_data);
						globalContext.checkInErrorMessage = "";
					}

				}

			}

			// Failure shows the callback's message as a toast and stores nothing.
			@Override
			public void onFailure2(String t) {

				hideLoading();
				showCustomToastText(t);

			}

			@Override
			public void onCancel() {
				hideLoading();
			}
		});

		manager.postEntity(entity);

	}
}
