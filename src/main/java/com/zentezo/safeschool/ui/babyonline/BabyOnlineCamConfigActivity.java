/*
 * Lets a user set a morning and an afternoon time window for a school camera, shows each time as
 * HH:mm, checks the windows and posts them to the server. onCreate binds the views, wires the
 * click handlers, then fills the four stored times from the launching Intent's extras. Tapping a
 * row calls loadPickerTime, which seeds the shared pickerHour and pickerMinute, then
 * showTimePicker, whose callback stores the picked value and sets timeChanged. The OK button runs
 * checkAndSubmitTimes, which calls submitTimes only when every check passes. A successful save
 * hands the four values back to the caller as result extras under the same keys they were read
 * from.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.ErrorMessageManager;
import com.zentezo.safeschool.widget.TopBarView;

public class BabyOnlineCamConfigActivity extends BaseActivity {
    private TopBarView topBar;

    private RelativeLayout morningStartLayout;
    private RelativeLayout morningEndLayout;

    private RelativeLayout afternoonStartLayout;
    private RelativeLayout afternoonEndLayout;

    private TextView morningStartText;
    private TextView morningEndText;

    private TextView afternoonStartText;
    private TextView afternoonEndText;

    private Button okButton;


    private String selectedTimeText = "";

    /**
     * One stored string per slot. Each starts empty, is replaced by an Intent extra (which may be
     * null) in showPassedTimes, and is replaced again by each picker result.
     */
    private String amStartTime = "";
    private String amEndTime = "";
    private String pmStartTime = "";
    private String pmEndTime = "";

    /**
     * Hold Integer.parseInt of each whole stored string and are set only in checkAndSubmitTimes;
     * they are not counts of minutes.
     */
    private int amStartMinutes = 0;
    private int amEndMinutes = 0;
    private int pmStartMinutes = 0;
    private int pmEndMinutes = 0;

    /**
     * Initial hour and minute for the next picker dialog. They persist across taps, so a slot with
     * no stored time opens at the last parsed value, or at 00:00 before any value has been parsed.
     */
    private int pickerHour = 0;
    private int pickerMinute = 0;

    // 是否可以提交
    private boolean timeChanged = false;

    @Override
    protected void onCreate(Bundle icicle) {
        // Android requires window features to be requested before content is set, so this call has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setContentView(R.layout.activity_baby_online_cam_config);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Views are bound first because loadData and showPassedTimes use them.
        initViews();
        loadData();
        showPassedTimes();
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.getTitle().setText(R.string.camera_config_title);

        okButton = (Button) findViewById(R.id.btn_ok);

        morningStartLayout = (RelativeLayout) findViewById(R.id.camera_config_moring_start);
        morningEndLayout = (RelativeLayout) findViewById(R.id.camera_config_moring_end);

        afternoonStartLayout = (RelativeLayout) findViewById(R.id.camera_config_after_start);
        afternoonEndLayout = (RelativeLayout) findViewById(R.id.camera_config_after_end);

        morningStartText = (TextView)findViewById(R.id.moring_start_tv);
        morningEndText = (TextView)findViewById(R.id.moring_end_tv);
        afternoonStartText = (TextView)findViewById(R.id.after_start_tv);
        afternoonEndText = (TextView)findViewById(R.id.after_end_tv);
    }

    @Override
    protected void loadData() {
        //返回
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BabyOnlineCamConfigActivity.this.finish();
                // Slides this screen out with roll_down and no enter animation; it must follow
                // finish() to apply to this exit.
                BabyOnlineCamConfigActivity.this.overridePendingTransition(0, R.anim.roll_down);
                return;
            }

        });
        //提交
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                checkAndSubmitTimes();
            }

        });

        morningStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row passes one slot number to both calls: 1 and 2 are the morning start and
                // end, 3 and 4 the afternoon start and end. Loading first makes the dialog open at
                // that slot's stored time.
                loadPickerTime(1);
                showTimePicker(1);
            }
        });

        morningEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPickerTime(2);
                showTimePicker(2);
            }
        });

        afternoonStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPickerTime(3);
                showTimePicker(3);
            }
        });

        afternoonEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPickerTime(4);
                showTimePicker(4);
            }
        });
    }


    // 弹出时间框
    private void showTimePicker(final int type){
        // The final true gives a 24-hour dialog, so hourOfDay runs from 0 to 23 and afternoon
        // hours are never written as 12-hour values.
        new TimePickerDialog(BabyOnlineCamConfigActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour = "";
                String min = "";

                // 1位时长前面添加"0"
                if (hourOfDay > 9) {
                    hour = String.valueOf(hourOfDay);
                } else {
                    hour = "0" + String.valueOf(hourOfDay);
                }

                // 1位分钟前面添加"0"
                if (minute > 9) {
                    min = String.valueOf(minute);
                } else {
                    min = "0" + String.valueOf(minute);
                }

                // The stored form is a zero-padded HHmm plus a fixed resource suffix, while the
                // display form is "HH:mm". For example, 8:05 gives "0805" plus the suffix, shown
                // as "08:05". parsePickerTime and showPassedTimes read the first four
                // characters back, so this prefix layout must stay.
                String curTime = hour + min + getString(R.string.camera_config_time_cover);
                selectedTimeText = hour + ":" + min;

                switch (type) {
                    case 1:
                        // 上午开始时间变更
                        amStartTime = curTime;
                        morningStartText.setText(selectedTimeText);
                        break;
                    case 2:
                        // 上午结束时间变更
                        amEndTime = curTime;
                        morningEndText.setText(selectedTimeText);
                        break;
                    case 3:
                        // 下午开始时间变更
                        pmStartTime = curTime;
                        afternoonStartText.setText(selectedTimeText);
                        break;
                    case 4:
                        // 下午结束时间变更
                        pmEndTime = curTime;
                        afternoonEndText.setText(selectedTimeText);
                        break;
                }

                // Set on every pick, even one that keeps the same time; the no-change check in
                // checkAndSubmitTimes looks only at this flag.
                timeChanged = true;
            }
        }, pickerHour, pickerMinute, true).show();
    }

    //转换时间
    private void loadPickerTime(final int type) {
        // Any other type leaves pickerHour and pickerMinute unchanged.
        switch (type) {
            case 1:
                parsePickerTime(amStartTime);
                break;
            case 2:
                parsePickerTime(amEndTime);
                break;
            case 3:
                parsePickerTime(pmStartTime);
                break;
            case 4:
                parsePickerTime(pmEndTime);
                break;
        }
    }
    //取出时间中的小时和分钟，作为时间框的初始值
    private void parsePickerTime(String regex) {
        // An empty or null value keeps the previous picker values instead of resetting them. A
        // non-empty value shorter than four characters makes substring throw, and non-digits in
        // the first four places make parseInt throw.
        if (!TextUtils.isEmpty(regex)) {
            pickerHour = Integer.parseInt(regex.substring(0, 2));
            pickerMinute = Integer.parseInt(regex.substring(2, 4));
        }
    }
    //读取传入的时间并显示
    private void showPassedTimes() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra. TextUtils.isEmpty treats null as empty
        // here, in parsePickerTime and in checkAndSubmitTimes, so an absent slot stays unset and
        // its text keeps the layout's default.
        amStartTime = intent.getStringExtra("amStartTime");
        amEndTime = intent.getStringExtra("amEndTime");
        pmStartTime = intent.getStringExtra("pmStartTime");
        pmEndTime = intent.getStringExtra("pmEndTime");

        if(!TextUtils.isEmpty(amStartTime)) {
            // Rewrites the leading HHmm as HH:mm; for example, a value starting with 1330 is shown
            // as 13:30.
            morningStartText.setText(amStartTime.substring(0,2) + ":" + amStartTime.substring(2, 4));
        }

        if(!TextUtils.isEmpty(amEndTime)) {
            morningEndText.setText(amEndTime.substring(0,2) + ":" + amEndTime.substring(2, 4));
        }

        if(!TextUtils.isEmpty(pmStartTime)) {
            afternoonStartText.setText(pmStartTime.substring(0,2) + ":" + pmStartTime.substring(2, 4));
        }

        if(!TextUtils.isEmpty(pmEndTime)) {
            afternoonEndText.setText(pmEndTime.substring(0,2) + ":" + pmEndTime.substring(2, 4));
        }
    }

    private void submitTimes() {
        // Targets the setSchoolCameraAllowTime call; the callbacks below show and hide the loading
        // indicator and report the outcome.
        ErrorMessageManager addressManager = new ErrorMessageManager(
                BabyOnlineCamConfigActivity.this, ServerUrls.safeSchoolApiUrl,
                "setSchoolCameraAllowTime");
        addressManager.setListener(new BaseHttpManager.ResponseCallback() {

            @Override
            public void onStart() {
                showLoading(getString(R.string.camera_config_time_info));
            }

            @Override
            public void onSuccess2(Object value) {
                // The cast relies on this manager passing a String to onSuccess2.
                handleSuccess((String) value);
            }

            @Override
            public void onFailure2(String value) {
                hideLoading();
                // The failure text is shown as received, and the screen stays open so the user can
                // retry.
                showCustomToastText(value);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            public void handleSuccess(String result) {
                hideLoading();
                // ErrorMessageManager gives the server's errorMsg for a rejected save, "" on success.
                if (!TextUtils.isEmpty(result)) {
                    showCustomToastText(result);
                    return;
                }
                showCustomToastText(getString(R.string.camera_config_time_suc));
                //返回值
                Intent data = new Intent();
                // Uses the same extra keys that showPassedTimes reads, so the caller can launch
                // this screen again with the saved values.
                data.putExtra("amStartTime", amStartTime);
                data.putExtra("amEndTime", amEndTime);
                data.putExtra("pmStartTime", pmStartTime);
                data.putExtra("pmEndTime", pmEndTime);
                setResult(RESULT_OK,data);
                finish();
            }

        });

        // Reached only after every check in checkAndSubmitTimes has passed.
        addressManager.postEntity(ApiRequestBuilder.buildScheduleTimeEntity(GlobalContext.getInstance().getUserEntity().getUserId(), GlobalContext.getInstance().getUserEntity().getSchoolId(), amStartTime, amEndTime, pmStartTime, pmEndTime));

    }

    private void checkAndSubmitTimes() {
        if (!timeChanged) {
            // Nothing is sent when no slot was picked since launch, even if the values passed in
            // were never valid.
            showCustomToastText(getString(R.string.camera_config_time_no_change));
            return;
        }

        if (TextUtils.isEmpty(amStartTime) || TextUtils.isEmpty(amEndTime) || TextUtils.isEmpty(pmStartTime) || TextUtils.isEmpty(pmEndTime)) {
            // All four slots are required, so an edit that fills only some of them is stopped here
            // even though timeChanged is true.
            showCustomToastText(getString(R.string.camera_config_time_null));
            return;
        }

        // 判断时间设置是否有效
        amStartMinutes = Integer.parseInt(amStartTime);
        // Each value begins with a fixed-width hour followed by the minute, so numeric order
        // follows clock order; for example, 08:05 and 13:30 compare as 805 and 1330 when read as
        // HHmm.
        amEndMinutes = Integer.parseInt(amEndTime);
        pmStartMinutes = Integer.parseInt(pmStartTime);
        pmEndMinutes = Integer.parseInt(pmEndTime);

        // 判断上午、下午时间是否有效
        if (amStartMinutes > amEndMinutes || pmStartMinutes > pmEndMinutes) {
            // Only a start later than its own end is rejected, so an equal start and end passes;
            // for example, 08:00 to 08:00 is accepted.
            showCustomToastText(getString(R.string.camera_config_time_failed_a));
            return;
        }

        // 判断上下午时间是否重合
        if (amStartMinutes > pmStartMinutes || amEndMinutes > pmStartMinutes) {
            // Rejected when the morning window starts or ends after the afternoon start; an
            // afternoon that starts exactly when the morning ends is allowed.
            showCustomToastText(getString(R.string.camera_config_time_failed_b));
            return;
        }

        // 成功，提交操作
        submitTimes();
    }
}
