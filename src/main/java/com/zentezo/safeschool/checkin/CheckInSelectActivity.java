/*
 * Entry screen for attendance, offering student attendance and teacher attendance. The student
 * button always opens class selection. What the teacher button does depends on the user's role:
 * role 4 opens the teacher list, role 3 opens the user's own teacher attendance with its label
 * changed to match, and any other role gets no response from the tap.
 */
package com.zentezo.safeschool.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.widget.TopBarView;
import com.google.gson.Gson;

/**
 * @title   考勤选择界面
 */
public class CheckInSelectActivity extends BaseActivity{

	private TopBarView topBar;
	private TextView studentButton;
	private TextView teacherButton;


	private void doNothing() {

	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		studentButton = (TextView) findViewById(R.id.tv_checkin_student);
		teacherButton = (TextView) findViewById(R.id.tv_checkin_teacher);
	}

	@Override
	protected void loadData() {
		topBar.getTitle().setText(R.string.checkin_select_title);
			topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
			});

		// Role 3 sees the teacher button relabelled for their own record, which matches the detail
		// page it opens below.
		if (GlobalContext.getInstance().getUserEntity().getuserRole()==3){
			teacherButton.setText("我的考勤");
		}
		String classListStr = getIntent().getStringExtra("classList");
		if (TextUtils.isEmpty(classListStr)){
			Gson gson = new Gson();

		}
		// Role plays no part here; every user reaches class selection from this button.
		studentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CheckInSelectActivity.this, CheckInClassSelectActivity.class);
				startActivity(intent);
			}
		});
		teacherButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Role is read again at tap time, so it reflects the user entity as it is when the
				// button is pressed.
				if (GlobalContext.getInstance().getUserEntity().getuserRole()==4){
					Intent intent = new Intent(CheckInSelectActivity.this, CheckInTeacherListActivity.class);
					startActivity(intent);
				}else if(GlobalContext.getInstance().getUserEntity().getuserRole() == 3) {
					Intent intent = new Intent(CheckInSelectActivity.this, CheckInTeacherDetailActivity.class);
					// Passed as teacherName so the detail page's title reads as the user's own
					// attendance.
					intent.putExtra("teacherName", "我的");
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_in_select);
		initViews();
		loadData();
		doNothing();
	}
}
