/*
 * Runs the settings screen: it wires click handling for back, phone, about, version check, cache
 * clearing and logout, shows the size of the app cache, and drives an update check. The version
 * check shows a progress dialog, runs VersionChecker on a new worker thread, and parses the first
 * object of the returned JSON array into the versionName, upgradeUrl and updateContent fields.
 * When the server's version code is higher than the installed one, the worker posts a message to
 * the main-thread handler, which closes the dialog and opens the UpdateManager prompt from those
 * fields. Other outcomes close the dialog and show a toast from the worker thread.
 */
package com.zentezo.safeschool.ui.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.DirUtil;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.UpdateManager;
import com.zentezo.safeschool.utils.VersionChecker;
import com.zentezo.safeschool.widget.TopBarView;

import java.io.File;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created by checkVersion and closed either by the handler or by the callback branches in
     * checkVersion; null until the first check.
     */
    private ProgressDialog versionCheckDialog;
    private TopBarView topBarView;
    private RelativeLayout aboutUsLayout;
    private Button logoutButton;
    private TextView cacheSizeText;
    private TextView phoneText;
    /**
     * Filled from the server's verName during checkVersion and handed to UpdateManager by the
     * handler.
     */
    private String versionName;

    private RelativeLayout checkVersionLayout;
    private RelativeLayout clearCacheLayout;

    /**
     * Message code shared by the sender in checkVersion and the handler; only messages with this
     * what value open the update prompt.
     */
    private final int messageWhat=1;

    private String upgradeUrl;
    /**
     * Starts empty; set to the server's ver_content when an update exists, or to the no-update
     * text otherwise.
     */
    private String updateContent="";

    /**
     * Bound to the main looper so that the update prompt, which needs the UI thread, is shown in
     * response to messages from the version-check worker. The worker writes versionName,
     * upgradeUrl and updateContent before sending, so they are set by the time this runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageWhat) {
                if (versionCheckDialog!=null){
                    versionCheckDialog.cancel();
                }
                // No prompt when the server gave no upgrade URL, but the progress dialog has
                // already been closed above.
                if(TextUtils.isEmpty(upgradeUrl)){
                    return;
                }
                UpdateManager manager =
                        new UpdateManager(SettingActivity.this, versionName, updateContent, upgradeUrl, false,
                                false);
                manager.showUpdatePrompt();
            }
        }
    };

    /**
     * Measures the directory returned by DirUtil.getAppCacheDir, formats the byte count and shows
     * it; any failure only prints the stack trace and leaves the label as it was.
     */
    private void showCacheSize(){
        try
        {
            String cacheDir = DirUtil.getAppCacheDir();

            String size = DirUtil.formatFileSize(DirUtil.getDirectorySize(new File(cacheDir)));
            if (cacheSizeText != null)
            {
                cacheSizeText.setText(size);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread with the loading indicator up: clears the app directory, then measures
     * again so the label shows the size left afterwards.
     */
    private void reloadData(){
                showLoading(getString(R.string.loading_data));
                DirUtil.clearAppDir();
                showCacheSize();
                hideLoading();
    }

    private void dialPhone()
    {
        // ACTION_DIAL opens the dialer with the service number filled in; the user still places
        // the call, so no call permission is involved.
        startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.service_tel_no))));
    }

    /**
     * Every field can end up null if the layout lacks its id, which is why loadData and onClick
     * check for null.
     */
    @Override
    protected void initViews() {
        topBarView = (TopBarView) findViewById(R.id.top_bar);
        aboutUsLayout = (RelativeLayout)findViewById(R.id.about_us);
        checkVersionLayout = (RelativeLayout)findViewById(R.id.check_version);
        clearCacheLayout = (RelativeLayout)findViewById(R.id.clear_cache);
        logoutButton = (Button)findViewById(R.id.btn_logout);
        cacheSizeText=(TextView)findViewById(R.id.txt_cache_size);
        phoneText=(TextView)findViewById(R.id.txt_phone);

        if (topBarView != null && topBarView.getTitle() != null) {
            topBarView.getTitle().setText(getString(R.string.setting));
        }
    }

    /**
     * Registers this activity as the single click listener for each control that was found;
     * onClick tells them apart by reference.
     */
    @Override
    protected void loadData() {
        if (topBarView != null && topBarView.getLeftBtn() != null)
        {
            topBarView.getLeftBtn().setOnClickListener(this);
        }

        if (aboutUsLayout != null)
        {
            aboutUsLayout.setOnClickListener(this);
        }

        if (checkVersionLayout != null){
            checkVersionLayout.setOnClickListener(this);
        }

        if (clearCacheLayout != null){
            clearCacheLayout.setOnClickListener(this);
        }

        if (logoutButton != null)
        {
            logoutButton.setOnClickListener(this);
        }

        if (phoneText !=null){
            phoneText.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // When topBarView is null, the right side is null; a clicked view is never null, so back
        // does nothing in that case.
        if (v == (topBarView != null ? topBarView.getLeftBtn() : null)) {
            finish();
        }
        if(v==phoneText){
            dialPhone();
        }
        if(v==aboutUsLayout){
            // Replaces the activity's own intent with a new one aimed at AboutActivity and starts
            // it; later getIntent calls return this intent instead of the launch one.
            setIntent(new Intent());
            getIntent().setClass(SettingActivity.this, AboutActivity.class);
            startActivity(getIntent());
        }
        if(v==checkVersionLayout){
            //检查新版本
            checkVersion();
        }
        if(v==clearCacheLayout){
            reloadData();
        }

        if(v==logoutButton){
            // Shows a confirm dialog. The callback's onStart resets the session, calls
            // startUpAnalytics, opens LoginActivity, and finishes both this screen and
            // MoreFragment.instance.
            DialogHelper.showMessageDialog(SettingActivity.this, false, "注销", getString(R.string.user_logout_tip), getString(R.string.user_logout), new LifecycleCallback() {
                                          @Override
                                          public void onStart() {
                                              globalContext.resetSession();
                                              startUpAnalytics();
                                              showCustomToast(R.string.tip_logout_success);

                                              Intent intent = new Intent();
                                              intent.setClass(getApplicationContext(), LoginActivity.class);
                                              startActivity(intent);
                                              finish();
                                              MoreFragment.instance.finish();
                                          }

                                          @Override
                                          public void onStop() {

                                          }
                                      }
            ).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        setContentView(R.layout.activity_setting);
        // initViews has to run before loadData, which attaches listeners to the views it found,
        // and before showCacheSize, which writes to the cache label.
        initViews();
        loadData();

        showCacheSize();
    }

    /**
     * 检查版本更新
     */
    public final void checkVersion() {
        // Kept in a field so the main-thread handler and each callback branch can close it.
        this.versionCheckDialog = DialogHelper.showProgressDialog(this, "", getString(R.string.tip_checking_version));

        // The check runs on a new thread; UI work from the callback goes either through the
        // main-thread handler or through a looper prepared on the calling thread.
        Executors.defaultThreadFactory().newThread(new Runnable() {
            @Override
            public final void run() {
                VersionChecker.checkVersion(new VersionChecker.ResultCallback() {
                    @Override
                    public final void onResult(int code, String result) {
                        // Only code 2 carries a body to parse; code 4 gives the connection-timeout
                        // toast, and code 5 and any other code give the server-error toast.
                        if(code == 2){//请求成功
                            Logger.info("code==RECEIVE", "shoudaole");
                            int versionCode = 0;
                            String updateinfor="";
                            // An empty body is treated like a timeout; see the else branch below.
                            if (!"".equalsIgnoreCase(result)) {
                                try {
                                    // The server answers with a JSON array; only its first object
                                    // is read, for verName, verCode, upgrade_url and ver_content.
                                    JSONArray jsonArray = new JSONArray(result);
                                    JSONObject obj = jsonArray.getJSONObject(0);
                                    String apkName = obj.getString("apkname");
                                    versionName = obj.getString("verName");
                                    versionCode = obj.getInt("verCode");
                                    upgradeUrl = obj.getString("upgrade_url");
                                    updateinfor = obj.getString("ver_content");
                                }
                                catch (JSONException e)
                                {
                                    // On a parse error, versionCode keeps whatever was read before
                                    // the failure, which is 0 if verCode was never reached.
                                    e.printStackTrace();
                                    if(versionCheckDialog.isShowing()){
                                        versionCheckDialog.dismiss();
                                    }
                                    // Looper.prepare and Looper.loop give this thread a message
                                    // loop so a toast can be created and shown from it.
                                    Looper.prepare();
                                    showToast("服务器解析json数据异常");
                                    Looper.loop();
                                }
                                //本程序的xmlVersionCode
                                int xmlVersionCode = VersionChecker.getVersionCode(SettingActivity.this);
                                // 判断是否更新
                                if (versionCode > 0 && versionCode <= xmlVersionCode)//无更新
                                {
                                    // Reached when the server code is positive and not above the
                                    // installed one, e.g. verCode 10 against an installed 10. With
                                    // an installed 10, a server code of 0 matches neither this
                                    // branch nor the update branch, so nothing is shown.
                                    if(versionCheckDialog.isShowing()){
                                        versionCheckDialog.dismiss();
                                    }
                                    updateContent=getResources().getString(R.string.no_update_msg);
                                    Looper.prepare();
                                    showToast(updateContent);
                                    Looper.loop();
                                } else if (versionCode > xmlVersionCode)//有更新
                                {
                                    // Update case, e.g. verCode 12 against an installed 10:
                                    // ver_content becomes the prompt text, and the handler opens
                                    // the prompt on the main thread.
                                    updateContent=updateinfor;
                                    Message message = new Message();
                                    message.what = messageWhat;
                                    handler.sendMessage(message);
                                }

                            }else{
                                // Empty response body: the dialog is closed and the timeout
                                // message is shown.
                                if(versionCheckDialog.isShowing()){
                                    versionCheckDialog.dismiss();
                                }
                                Looper.prepare();
                                showToastRes(R.string.server_connect_timeout);
                                Looper.loop();
                            }
                        }else if(code == 4){
                            Logger.info("code==REQUEST_TIMEOUT", "shoudaole");
                            if(versionCheckDialog.isShowing()){
                                versionCheckDialog.dismiss();
                            }
                            Looper.prepare();
                            showToastRes(R.string.server_connect_timeout);
                            Looper.loop();
                        }else if(code == 5){
                            Logger.info("code==STREM_EXCEPTION", "shoudaole");
                            if(versionCheckDialog.isShowing()){
                                versionCheckDialog.dismiss();
                            }
                            Looper.prepare();
                            showToastRes(R.string.server_error);
                            Looper.loop();
                        }
                        else{
                            Logger.info("code==else ", "shoudaole");
                            if(versionCheckDialog.isShowing()){
                                versionCheckDialog.dismiss();
                            }
                            Looper.prepare();
                            showToastRes(R.string.server_error);
                            Looper.loop();
                        }
                    }
                });
            }
        }).start();
    }

}
