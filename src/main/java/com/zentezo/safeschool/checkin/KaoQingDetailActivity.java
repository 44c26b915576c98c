/*
 * Shows one class's attendance entries for a given date, with the student section laid out
 * according to the viewer's role. onCreate reads the role from the global user entity and the date
 * and class id from the intent, then builds the views. It then looks in the shared kaoqinMap cache
 * under classId plus date. A cache hit binds the cached lists directly, and a miss calls
 * getKaoQingDetail on the safe-school API. A successful response stores the teacher and student
 * lists in that cache before binding, so a later visit for the same class and date skips the
 * request.
 */
package com.zentezo.safeschool.checkin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.CheckinDetailAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.AttendanceManager;
import com.zentezo.safeschool.manager.BaseHttpManager.ResponseCallback;
import com.zentezo.safeschool.model.KaoQingEntry;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.KaoqiDetailList;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

public class KaoQingDetailActivity extends BaseActivity {
    private TopBarView topBar;
    private KaoqiDetailList teacherList;
    private KaoqiDetailList studentList;
    public GlobalContext globalContext;
    private CheckinDetailAdapter adapter;
    private RelativeLayout noDataLayout;
    /**
     * Teacher entries are cached, and logged for role 4, but only the student entries are ever
     * bound to a list view.
     */
    private List<KaoQingEntry> teacherEntries;
    private List<KaoQingEntry> studentEntries;
    private LinearLayout studentLayout;
    public UserEntity user;
    public int userRole;
    private String classId;
    private String date;
    private TextView roleNameText;
    /**
     * In the shown code nothing reads or changes this flag.
     */
    public boolean initialized = true;
    /**
     * Keys of the inner map that the global cache holds for each classId plus date pair.
     */
    private String teacherListKey = "techlist", studentListKey = "studlist";
    private String attendanceType;

    /**
     * When isShow is true, both lists are hidden and the no-data layout is shown. When it is
     * false, nothing changes. The only caller is the failure callback.
     */
    private void showEmptyTip(boolean isShow) {
        if (isShow) {
            if (teacherList.getChildCount() >= 0) {
                teacherList.setVisibility(View.GONE);
                studentList.setVisibility(View.GONE);
            } else if (studentList.getChildCount() >= 0) {
                studentList.setVisibility(View.GONE);
            }
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds the student entries for role 4 or role 3. Any other role, or a null student list,
     * leaves the view unbound. Only the role 4 branch also calls notifyDataSetChanged.
     */
    private void bindAdapter() {
        if (userRole == 4) {
            Logger.info("显示的", (teacherEntries == null ? 0 : teacherEntries.size()) + "---");
            //学生列表
            if (studentEntries != null) {
                adapter = new CheckinDetailAdapter(KaoQingDetailActivity.this, studentEntries);
                studentList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else if (userRole == 3) {
            //学生列表
            if (studentEntries != null) {
                adapter = new CheckinDetailAdapter(KaoQingDetailActivity.this, studentEntries);
                studentList.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        // The date set two lines below immediately replaces this title. That is why onCreate reads
        // date from the intent before calling initViews.
        topBar.getTitle().setText(R.string.attendance_record);
        topBar.getRlRightText().setVisibility(View.VISIBLE);
        topBar.getRightText().setText("");
        topBar.getTitle().setText(date);
        studentLayout = (LinearLayout) findViewById(R.id.student_layout);
        teacherList = (KaoqiDetailList) findViewById(R.id.listview_teacher);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        // Roles 4 and 3 get the same student section and differ only in styling: a green drawable
        // for role 4, a plain green colour for role 3. studentList is found only in these two
        // branches, so only these roles have it assigned.
        if (userRole == 4) {
            studentLayout.setVisibility(View.VISIBLE);
            studentList = (KaoqiDetailList) studentLayout.findViewById(R.id.listview_kaoqing);
            roleNameText = (TextView) studentLayout.findViewById(R.id.user_roleName);
            roleNameText.setText(R.string.role_student_lable);
            roleNameText.setBackgroundResource(R.drawable.kaoqing_green);

            roleNameText.setTextColor(Color.WHITE);

            studentLayout.findViewById(R.id.sep_line1).setBackgroundResource(R.drawable.kaoqing_green);
        } else if (userRole == 3) {
            studentLayout.setVisibility(View.VISIBLE);
            studentList = (KaoqiDetailList) studentLayout.findViewById(R.id.listview_kaoqing);
            roleNameText = (TextView) studentLayout.findViewById(R.id.user_roleName);
            roleNameText.setText(R.string.role_student_lable);
            roleNameText.setBackgroundColor(Color.GREEN);
            roleNameText.setTextColor(Color.WHITE);
            studentLayout.findViewById(R.id.sep_line1).setBackgroundColor(Color.GREEN);
        }
    }

    @Override
    protected void loadData() {
        topBar.getLeftBtn().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                KaoQingDetailActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set. Here it runs before
        // super.onCreate as well.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaoqingdetail_activity);
        globalContext = GlobalContext.getInstance();
        // The role is taken from the user entity held in GlobalContext, not from the intent. It
        // decides both the layout and which cached lists are read.
        user = globalContext.getUserEntity();
        userRole = user.getuserRole();
        Intent intent = getIntent();
        attendanceType = intent.getStringExtra(attendanceType);
        date = intent.getStringExtra("date");
        classId = intent.getStringExtra("classId");
        initViews();
        loadData();

        // 优先使用已缓存的考勤数据
        if (globalContext.kaoqinMap.containsKey(classId + date)) {
            // On a hit, role 4 takes both lists and role 3 takes students only. A missing inner
            // key leaves that list null, which bindAdapter skips.
            if (userRole == 4) {
                teacherEntries = globalContext.kaoqinMap.
                        get(classId + date).get(teacherListKey);
                studentEntries = globalContext.kaoqinMap.
                        get(classId + date).get(studentListKey);
                Logger.debug("app.kaoqingDatasetMap.containsKey(classId+sel_date", "-------");
            } else if (userRole == 3) {
                studentEntries = globalContext.kaoqinMap.
                        get(classId + date).get(studentListKey);
            }
            bindAdapter();
        } else {
            fetchKaoQingDetail();
        }
    }

    /**
     * 获取考勤记录详情
     */
    public void fetchKaoQingDetail() {
        // Without a ticket nothing is requested, no loading indicator appears, and the screen
        // stays empty.
        if (globalContext.getTicket() != null) {

            HttpEntity entity = ApiRequestBuilder.buildClassDayEntity(
                    user.getUserId() + "", classId, date, globalContext.getTicket());
            AttendanceManager manager = new AttendanceManager(KaoQingDetailActivity.this,
                    ServerUrls.safeSchoolApiUrl, "getKaoQingDetail");
            manager.setListener(new ResponseCallback<AttendanceManager.AttendanceResult>() {

                @Override
                public void onStart() {
                    showLoading(getString(R.string.loading_data));
                }

                @Override
                public void onSuccess2(AttendanceManager.AttendanceResult t) {
                    hideLoading();
                    Logger.info("t--", (t.getStudents() == null ? 0 : t.getStudents().size()) + "");
                    // Each non-null list is cached on its own. The inner map is created for
                    // whichever list arrives first and reused for the second, so a response
                    // carrying both lists ends with one map holding both keys.
                    if (t.getTeachers() != null) {
                        teacherEntries = t.getTeachers();
                        if (globalContext.kaoqinMap.get(classId + date) == null) {
                            Map<String, List<KaoQingEntry>> map = new HashMap<String, List<KaoQingEntry>>();
                            map.put(teacherListKey, teacherEntries);
                            globalContext.kaoqinMap.put(classId + date, map);
                        } else {
                            globalContext.kaoqinMap.get(classId + date).put(teacherListKey, teacherEntries);
                        }
                    }
                    if (t.getStudents() != null) {
                        studentEntries = t.getStudents();
                        if (globalContext.kaoqinMap.get(classId + date) == null) {
                            Map<String, List<KaoQingEntry>> map = new HashMap<String, List<KaoQingEntry>>();
                            map.put(studentListKey, studentEntries);
                            globalContext.kaoqinMap.put(classId + date, map);
                        } else {
                            globalContext.kaoqinMap.get(classId + date).put(studentListKey, studentEntries);
                        }
                    }
                    // Binding runs even when both lists were null, in which case studentEntries
                    // keeps any earlier value.
                    bindAdapter();
                }

                @Override
                public void onFailure2(String result) {
                    hideLoading();
                    showCustomToastText(result);
                    // A failure shows the server's message, then replaces the lists with the
                    // no-data layout.
                    showEmptyTip(true);
                }

                @Override
                public void onCancel() {
                    hideLoading();
                }

            });
            manager.postEntity(entity);
        }
    }


}
