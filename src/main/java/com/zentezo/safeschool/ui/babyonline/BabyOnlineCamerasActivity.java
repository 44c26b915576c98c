/*
 * Shows a grid of school cameras and decides whether the current user may watch them. onCreate
 * points the camera SDK at its host, binds views and click handlers, fetches a camera-service
 * token, and then picks a flow by user role. Roles 2 and below first ask the server for their
 * subscription status, and only statuses 1 and 3 go on to load the camera list. Role 4 may receive
 * camera URLs directly in the intent. Other users load the list straight away. Once the list is
 * loaded, the online state of each camera is checked with the cached token and pushed into the
 * adapter. The shared fields cameraList, accessToken, isOpenTime, isSubscribed and canStartTrial
 * carry state between these asynchronous callbacks.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.BabyOnlineCameraAdapter;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.BabyOnlineCameraListManager;
import com.zentezo.safeschool.manager.CameraDeviceManager;
import com.zentezo.safeschool.manager.LeChengTokenManager;
import com.zentezo.safeschool.manager.OrderStatusManager;
import com.zentezo.safeschool.model.BabyOnlineCameraInfo;
import com.zentezo.safeschool.model.BabyOnlineCameraListInfo;
import com.zentezo.safeschool.model.LeChengTokenInfo;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.model.UserOrderStatusInfo;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.CommonAlertDialog;
import com.zentezo.safeschool.widget.TopBarView;
import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.api.bean.DeviceOnline;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;

public class BabyOnlineCamerasActivity extends BaseActivity {

    private Context context;

    /**
     * Holds the singleton app context, which supplies the logged-in user and the ticket that every
     * request body carries.
     */
    private GlobalContext globalContext;
    private UserEntity user;
    private TopBarView topBar;
    private GridView camerasGridView;
    private BabyOnlineCameraAdapter cameraListAdapter;
    private RelativeLayout noAuthLayout;
    private RelativeLayout freeTipLayout;
    private TextView cameraOpenTimeTv;
    private View cameraOpenTimeLayout;
    /**
     * The list the adapter is built on, but loadCameraList and its success callback replace this
     * reference with new lists, so the adapter only sees those through setCameras.
     * refreshCameraStatus compares against this reference to discard late replies.
     */
    private List<BabyOnlineCameraInfo> cameraList = new ArrayList<>();
    private Button orderButton;
    private Button freeTrialButton;
    private Button tipButton;
    private TextView tipText;
    /**
     * Holds the last confirm dialog shown, so a second tap or status reply does not stack another
     * dialog on top of one still showing.
     */
    private CommonAlertDialog confirmDialog = null;
    /**
     * Set from the subscription status (true only for status 1) or optimistically after a trial
     * request. It decides whether freeTipLayout is shown once cameras load.
     */
    private boolean isSubscribed = false;
    /**
     * Decides which dialog the free-trial button opens: the trial offer when true, the order
     * prompt when false. Status replies 1, 2, 3 and 4 set it false, and status 0 sets it true.
     */
    private boolean canStartTrial = true;
    /**
     * Gates taps on grid items. checkOpenTime sets it for roles up to 2, and setUpCameraList
     * forces it true for all other users and for users who have just ordered.
     */
    private boolean isOpenTime = false;

    /**
     * The four open-window bounds arrive from the server as "HHmmss" strings. They stay null until
     * a camera list loads, and they are forwarded unchanged to the config screen.
     */
    private String amStartTime;
    private String amEndTime;
    private String pmStartTime;
    private String pmEndTime;

    private String schoolId;
    private String cityId;
    /**
     * Access token for the LeCheng camera service.
     */
    private String accessToken;
    /**
     * Becomes true once cameras have come from the intent. onRestart then skips reloading, so the
     * passed list is not replaced by a server fetch.
     */
    private boolean hasPassedCameras = false;
    /**
     * Guards against rebuilding the intent-supplied list a second time in setUpCameraList.
     */
    private boolean needLoadCameras = true;

    private List<Object> pendingList = new ArrayList<>();

    /**
     * The order of steps matters. The no-title feature must be requested before the content view
     * is set. The SDK host must be set before any camera status call. Views must be bound before
     * loadData attaches listeners and before setUpCameraList uses the grid and the top bar.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        this.context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(paramBundle);
        this.globalContext = GlobalContext.getInstance();
        this.user = this.globalContext.getUserEntity();
        setContentView(R.layout.babyonline_cameras);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Points the camera SDK at its open API host on port 443 before the adapter or
        // CameraDeviceManager make any calls through it.
        LCOpenSDK_Api.setHost("openapi.lechange.cn:443");
        initViews();
        loadData();
        // The token request is asynchronous, so setUpCameraList may run before it answers. In that
        // case refreshCameraStatus uses whatever token isTokenExpired loaded from preferences.
        fetchAccessToken();
        setUpCameraList();
    }

    /**
     * Compares the current wall-clock time as an "HHmmss" string with the window bounds. Because
     * every value has the same fixed width and zero padding, string order matches time order. Both
     * ends are exclusive: with a morning window of 080000 to 113000, the time 080000 gives false
     * and 080001 gives true. A null bound throws, which the caller's try block catches.
     */
    private void checkOpenTime(String amStartTime, String amEndTime, String pmStartTime, String pmEndTime){
        String currentTime = DateUtils.formatWithPattern(new Date(),"HHmmss");
        if ((currentTime.compareTo(amEndTime) < 0 && currentTime.compareTo(amStartTime) > 0) ||
                (currentTime.compareTo(pmEndTime) < 0 && currentTime.compareTo(pmStartTime) > 0)){
            isOpenTime = true;
        } else {
            isOpenTime = false;
        }

    }

    // Turns "HHmmss" into "HH:mm"
    private String formatHourMinute(String amStartTime) {
        // Expects at least four characters, so "083000" becomes "08:30". A shorter or null value
        // throws, and the only caller catches that inside its try block.
        return amStartTime.substring(0, 2) + ":" + amStartTime.substring(2, 4);

    }


    /**
     * Rebuilds the adapter on every call and picks the flow by role. Roles
     * up to 2 without "ordered_success" must pass the subscription check. Everyone else skips the
     * open-time window.
     */
    private void setUpCameraList() {

        // A new adapter is created on each call, including from onRestart, so any state set on the
        // old adapter is dropped. That includes the token passed through setSearchKeyword until
        // the next token reply.
        this.cameraListAdapter = new BabyOnlineCameraAdapter(
                BabyOnlineCamerasActivity.this, this.cameraList,
                this.user.isAdmin());
        this.camerasGridView.setAdapter(this.cameraListAdapter);
        // A user who has just ordered skips the subscription check even at a low role and is
        // treated as always inside the open window.
        boolean ordered = getIntent().getBooleanExtra("ordered_success", false);
        if (this.user.getuserRole() <= 2 && !ordered) {
            loadSubscriptionStatus();
        } else {
            isOpenTime = true;
            if (this.user.getuserRole() == 4) {
                this.noAuthLayout.setVisibility(View.GONE);
                Intent intent = getIntent();
                // For role 4, a "cameras" extra holds plain video URLs. Each URL becomes a camera
                // entry with only its URL set, the settings button is hidden, and no server list
                // or online check is run.
                if (intent != null && intent.hasExtra("cameras")) {
                    this.cameraList.clear();

                    hasPassedCameras = true;
                    topBar.getRightBtn().setVisibility(View.GONE);

                    // On a repeated call the list has already been cleared above, and the early
                    // return leaves it empty, because the adapter is not given the passed URLs
                    // again.
                    if (!needLoadCameras) {
                        return;
                    }
                    List<String> cameras = intent.getStringArrayListExtra("cameras");
                    for (String cam : cameras) {
                        BabyOnlineCameraInfo info = new BabyOnlineCameraInfo();
                        info.setVideoUrl(cam);
                        cameraList.add(info);
                    }
                    // The second argument is true only for this intent-supplied list. The
                    // server-loaded path passes false.
                    this.cameraListAdapter.setCameras(cameraList, true);
                    this.camerasGridView.setVisibility(View.VISIBLE);
                    needLoadCameras = false;
                    topBar.getTitle().setText(R.string.bady_online_around);
                    return;
                }
            }
            // Reached by roles above 2 without a cameras extra, and by any role once
            // "ordered_success" is set.
            loadCameraList();
        }

    }

    /**
     * Fetches the camera list and open times for the school. The school id
     * comes from the intent, or from the user when the extra is absent.
     */
    private void loadCameraList() {
        // When checkNetwork reports no network, nothing is requested and the grid keeps its
        // current content.
        if (NetworkUtils.checkNetwork(this, true)) {
            topBar.getTitle().setText(R.string.bady_online_title);
            this.schoolId = getIntent().getStringExtra("schoolId");
            this.schoolId = this.schoolId != null ? this.schoolId : this.user.getSchoolId();
            this.cityId = getIntent().getStringExtra("cityId");
            // The list is replaced before the request is sent, so a pending online-status reply
            // tied to the old list fails its identity check and is ignored.
            this.cameraList = new ArrayList<>();
            // The request carries the ticket, user id, role, school id, optional city id and the
            // app version name. A null cityId is passed as is.
            HttpEntity entity = ApiRequestBuilder.buildVersionEntity(globalContext.getTicket(), "" + user.getUserId(),
                    this.user.getuserRole(), this.schoolId, cityId, DeviceUtils.getVersionName(this));
            BabyOnlineCameraListManager manager = new BabyOnlineCameraListManager(
                    BabyOnlineCamerasActivity.this, ServerUrls.safeSchoolApiUrl,
                    "getCameraInfo");
            manager.setListener(new BaseHttpManager.ResponseCallback<List<BabyOnlineCameraListInfo>>() {

                @Override
                public void onCancel() {
                    hideLoading();
                }

                @Override
                public void onFailure2(String error) {
                    hideLoading();
                    showCustomToastText(error);
                }

                @Override
                public void onSuccess2(List<BabyOnlineCameraListInfo> response) {
                    hideLoading();
                    // An empty or null response leaves the screen as it was. Only the first
                    // element of a non-empty response is used.
                    if (response != null && response.size() > 0) {
                        BabyOnlineCameraListInfo info = response.get(0);
                        // This swaps in a new list object, so the adapter only sees it through
                        // setCameras below. A null dataList gives an empty list.
                        cameraList = info.dataList != null ? info.dataList : new ArrayList<BabyOnlineCameraInfo>();
                        amStartTime = info.am_start;
                        amEndTime = info.am_end;
                        pmStartTime = info.pm_start;
                        pmEndTime = info.pm_end;
                        try {
                            // The open-time tip and the window check apply only to roles up to 2.
                            // Other roles keep isOpenTime true as set in setUpCameraList.
                            if (user.getuserRole() <= 2) {
                                // Each formatted time is five characters, so the prefix takes
                                // characters 0 to 9, the morning range takes 10 to 20, the
                                // separator with the afternoon label takes 21 to 24, and the
                                // afternoon range runs from 25 to the end.
                                String openTimeTip = "视频开放时段:上午 " + formatHourMinute(amStartTime) + "-" + formatHourMinute(amEndTime) + ",下午 " + formatHourMinute(pmStartTime) + "-" + formatHourMinute(pmEndTime);
                                SpannableString ss = new SpannableString(openTimeTip);
                                // Colors only the two time ranges, using the offsets worked out
                                // above. If the prefix text changes, these fixed indexes must
                                // change with it.
                                ss.setSpan(new ForegroundColorSpan(0xFF3795FF), 10, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss.setSpan(new ForegroundColorSpan(0xFF3795FF), 25, openTimeTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                cameraOpenTimeTv.setText(ss);
                                cameraOpenTimeLayout.setVisibility(View.VISIBLE);
                                checkOpenTime(amStartTime, amEndTime, pmStartTime, pmEndTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The no-auth panel is hidden and the grid is shown even when the returned
                        // list is empty. Online checks and the free-tip panel follow only for a
                        // non-empty list.
                        noAuthLayout.setVisibility(View.GONE);
                        camerasGridView.setVisibility(View.VISIBLE);
                        if (cameraList != null && cameraList.size() > 0) {
                            cameraListAdapter.setCameras(cameraList, false);
                            // Runs only after the adapter has the new list, because each status
                            // reply writes online flags into that same list before pushing it to
                            // the adapter again.
                            refreshCameraStatus();
                            if (isSubscribed)
                                freeTipLayout.setVisibility(View.VISIBLE);
                            else
                                freeTipLayout.setVisibility(View.GONE);
                        }
                    } else if (response != null && response.size() == 0){
                    }
                }

                @Override
                public void onStart() {
                    showLoading(getString(R.string.loading_data));

                }
            });
            manager.postEntity(entity);
        }
    }

    /**
     * Obtains the camera service token. It returns early when the cached
     * token is under a day old.
     */
    private void fetchAccessToken() {
        // Without a network connection, neither the cached token nor a new one is read here, so
        // accessToken keeps its previous value.
        if (NetworkUtils.checkNetwork(this, true)) {
            // isTokenExpired also loads the cached token into accessToken, so returning early
            // still leaves a usable token in the field.
            if (!isTokenExpired()) {
                Logger.debug("getToken = " + isTokenExpired());
                return;
            }
            HttpEntity entity = ApiRequestBuilder.buildEmptyEntity();
            LeChengTokenManager manager = new LeChengTokenManager(
                    BabyOnlineCamerasActivity.this, ServerUrls.apiHost,
                    "lc_open_accesstoken.php");
            manager.setListener(new BaseHttpManager.ResponseCallback<List<LeChengTokenInfo>>() {

                @Override
                public void onCancel() {
                    hideLoading();
                }

                @Override
                public void onFailure2(String error) {
                    hideLoading();
                }

                @Override
                public void onSuccess2(List<LeChengTokenInfo> response) {
                    hideLoading();
                    if (response != null && response.size() > 0) {
                        Logger.debug("getToken = " + response.get(0).accessToken);
                        accessToken = response.get(0).accessToken;
                        // The token is handed to the adapter through setSearchKeyword and the grid
                        // is redrawn, so camera items can use it.
                        cameraListAdapter.setSearchKeyword(
                                BabyOnlineCamerasActivity.this.accessToken);
                        cameraListAdapter.notifyDataSetChanged();
                        // The save time is stored alongside the token, so isTokenExpired can
                        // measure the 24-hour age from this moment.
                        PreferenceStore.getInstance().setCameraTokenTime(System.currentTimeMillis());
                        PreferenceStore.getInstance().setCameraToken(accessToken);
                    }
                }

                @Override
                public void onStart() {
                    showLoading(getString(R.string.loading_data));

                }
            });
            manager.postEntity(entity);
        }
    }

    /**
     * Returns true when no token is cached or the cached one is more than 86,400,000 ms (24 × 60 ×
     * 60 × 1000, which fits in an int) old. Reading the token into the field is a side effect that
     * callers rely on.
     */
    private boolean isTokenExpired() {
        accessToken = PreferenceStore.getInstance().getCameraToken();
        if (TextUtils.isEmpty(accessToken)) {
            return true;
        }
        long tokenTime = PreferenceStore.getInstance().getCameraTokenTime();
        if (System.currentTimeMillis() - tokenTime > 24 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the server for the user's business status and shapes the screen to match. Status 1 or 3
     * loads cameras. Status 0 offers a trial. Status 2 disables the trial button and prompts an
     * order. Status 4 disables the trial button without a prompt.
     */
    private void loadSubscriptionStatus() {
        if (NetworkUtils.checkNetwork(BabyOnlineCamerasActivity.this, true)) {
            HttpEntity entity = ApiRequestBuilder.buildUserKeyEntity(this.globalContext.getTicket(), this.user.getUserId() + "");

            OrderStatusManager manager = new OrderStatusManager(BabyOnlineCamerasActivity.this,
                    ServerUrls.safeSchoolApiUrl, "getUserBizInfo");
            manager.setListener(new BaseHttpManager.ResponseCallback<List<UserOrderStatusInfo>>() {


                @Override
                public void onCancel() {
                    hideLoading();
                }


                @Override
                public void onFailure2(String error) {
                    hideLoading();
                    showCustomToastText(error);
                }


                @Override
                public void onSuccess2(List<UserOrderStatusInfo> response) {
                    hideLoading();
                    if (response != null && response.size() > 0) {
                        // Every entry is applied in order, so the flags and views reflect the last
                        // entry. Each entry with status 1 or 3 starts its own camera-list request.
                        for (UserOrderStatusInfo info : response) {
                            tipText.setText(info.endDate);
                            // The button is re-enabled before the status is checked, and only
                            // status 2 disables it again. With status 4, a tap still reaches the
                            // order dialog, because canStartTrial is false.
                            freeTrialButton.setClickable(true);
                            int status = info.status;
                            isSubscribed = (status == 1);
                            if (status == 1 || status == 3) {
                                noAuthLayout.setVisibility(View.GONE);
                                loadCameraList();
                                canStartTrial = false;
                            } else if (status == 0) {
                                noAuthLayout.setVisibility(View.VISIBLE);
                                freeTrialButton
                                        .setBackgroundResource(R.drawable.round_bg_rect_white);
                                freeTrialButton.setTextColor(getResources()
                                        .getColor(R.color.black_light));
                                canStartTrial = true;
                            } else if (status == 2) {
                                noAuthLayout.setVisibility(View.VISIBLE);
                                freeTrialButton.setBackgroundResource(R.drawable.round_rect_grey2_disable);
                                freeTrialButton.setClickable(false);
                                // If a dialog is already showing, this return leaves onSuccess2
                                // entirely. Later entries and the grey text color below are then
                                // skipped.
                                if (confirmDialog != null && confirmDialog.isShowing())
                                    return;
                                confirmDialog = DialogHelper.showConfirmDialog(
                                        BabyOnlineCamerasActivity.this,
                                        "立即订购", getString(R.string.free_trial_expired), "提示",
                                        false, new LifecycleCallback() {
                                            @Override
                                            public void onStart() {
                                                if (NetworkUtils.checkNetwork(BabyOnlineCamerasActivity.this, true)) {
                                                    Intent intent = new Intent(
                                                            BabyOnlineCamerasActivity.this,
                                                            BabyOnlineOrderNewActivity.class);
                                                    startActivity(intent);
                                                }
                                            }

                                            @Override
                                            public void onStop() {

                                            }
                                        });
                                freeTrialButton.setTextColor(getResources().getColor(
                                        R.color.gray_6b6b6b));
                                canStartTrial = false;
                            } else if (status == 4) {
                                noAuthLayout.setVisibility(View.VISIBLE);
                                freeTrialButton.setBackgroundResource(R.drawable.round_rect_grey2_disable);
                                freeTrialButton.setTextColor(getResources().getColor(
                                        R.color.gray_6b6b6b));
                                canStartTrial = false;
                            }
                        }
                    }
                }


                @Override
                public void onStart() {
                    showLoading(getString(R.string.loading_data));
                }
            });
            manager.postEntity(entity);
        }
    }

    /**
     * Asks the server to start a trial. On success it sets isSubscribed and then re-reads the
     * status, so the server's answer replaces the optimistic flag and decides whether cameras
     * load.
     */
    private void requestFreeTrial() {
        if (NetworkUtils.checkNetwork(BabyOnlineCamerasActivity.this, true)) {
            HttpEntity entity = ApiRequestBuilder.buildUserKeyEntity(this.globalContext.getTicket(), this.user.getUserId() + "");
            OrderStatusManager manager = new OrderStatusManager(BabyOnlineCamerasActivity.this,
                    ServerUrls.safeSchoolApiUrl, "probation");
            manager.setListener(new BaseHttpManager.ResponseCallback<List<UserOrderStatusInfo>>() {

                @Override
                public void onCancel() {
                    hideLoading();
                }


                @Override
                public void onFailure2(String error) {
                    hideLoading();
                    showCustomToastText(error);
                }


                @Override
                public void onSuccess2(List<UserOrderStatusInfo> response) {
                    hideLoading();
                    isSubscribed = true;
                    loadSubscriptionStatus();
                }


                @Override
                public void onStart() {
                    showLoading(getString(R.string.loading_data));

                }
            });
            manager.postEntity(entity);
        }
    }

    @SuppressLint("HandlerLeak")
    private void refreshCameraStatus() {
        // Without a token nothing is checked, and cameras keep whatever online state the adapter
        // already shows.
        if (!TextUtils.isEmpty(accessToken)) {
            showLoading(getString(R.string.loading_data));
            // The list is captured so replies can be matched against it later. Each camera gets
            // its own asynchronous check, and each Handler is bound to the looper of the thread
            // running this method.
            final List<BabyOnlineCameraInfo> cameras = cameraList;
            for (int i = 0; i < cameras.size(); i++) {
                // Each callback keeps its own index into the list it started with. A reply that
                // comes after the list was replaced is ignored.
                final int position = i;
                CameraDeviceManager.getInstance(BabyOnlineCamerasActivity.this)
                        .checkOnline(cameras.get(i).getVideoUrl(), accessToken, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                int what = msg.what;
                                // what == 0 is handled as a successful reply. The reply is used
                                // only if cameraList is still this same object. Any channel whose
                                // id equals this camera's channel id sets its online flag, which
                                // is true only when onLine is "1".
                                if (what == 0 && cameras == cameraList) {
                                    CameraDeviceManager.ApiResult apiResult = (CameraDeviceManager.ApiResult) msg.obj;
                                    Object object = apiResult.response;
                                    DeviceOnline.Response response = (DeviceOnline.Response) object;
                                    DeviceOnline.ResponseData data = response.data;
                                    List<DeviceOnline.ResponseData.ChannelsElement> channels = data.channels;
                                    for (DeviceOnline.ResponseData.ChannelsElement element : channels) {
                                        int channelId = element.channelId;
                                        if (cameras.get(position).getChannelId() == channelId) {
                                            cameras.get(position).setOnLine("1".equals(element.onLine));
                                        }
                                    }
                                    // Pushes the whole list after each reply, so the grid updates
                                    // camera by camera as the answers arrive.
                                    cameraListAdapter.setCameras(cameraList, false);
                                }
                            }
                        });
            }
            // Runs right after the checks are queued, so the loading indicator closes before the
            // replies come in.
            hideLoading();
        }
    }

    @Override
    protected void initViews() {
        this.topBar = ((TopBarView) findViewById(R.id.top_bar));
        // Only role 4 gets the settings button. setUpCameraList hides it again when cameras come
        // from the intent.
        if (this.user.getuserRole() == 4) {
            topBar.getRightBtn().setVisibility(View.VISIBLE);
            topBar.getRightBtn().setImageResource(R.drawable.shezhi);
        }
        this.noAuthLayout = ((RelativeLayout) findViewById(R.id.no_auth_tip));
        this.camerasGridView = ((GridView) findViewById(R.id.cameras_gv));
        this.orderButton = ((Button) findViewById(R.id.order_btn));
        this.freeTrialButton = ((Button) findViewById(R.id.get_free_trial_btn));
        // The trial button stays unclickable until a subscription status reply enables it.
        this.freeTrialButton.setClickable(false);
        this.tipButton = ((Button) findViewById(R.id.tip_btn));
        this.tipText = ((TextView) findViewById(R.id.tip_text4));
        this.freeTipLayout = ((RelativeLayout) findViewById(R.id.free_tip_rl));
        this.cameraOpenTimeTv = (TextView) findViewById(R.id.camera_open_time_tv);
        this.cameraOpenTimeLayout = findViewById(R.id.camera_open_time_rl);
    }


    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {

        super.onKeyPressed(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is only read for this flag. getIntent still returns the intent that
        // started the activity, so loadCameraList takes its school and city ids from that one.
        boolean isOrdered = intent.getBooleanExtra("ordered_success", false);
        if (isOrdered) {
            loadCameraList();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user comes back to this screen, the token is refreshed if stale and the camera
        // flow runs again. This is skipped for a list passed in the intent.
        if (!hasPassedCameras) {
            fetchAccessToken();
            setUpCameraList();
            Logger.debug("onRestart------");
        }
    }

    @Override
    protected void loadData() {
        camerasGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap outside the open window only shows the offline tip. Inside the window this
                // listener does nothing further.
                if (!isOpenTime) {
                    showCustomToast(R.string.cameras_offline_tip);
                    return;
                }
            }
        });

        this.topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shuts down the static executor of CameraDeviceManager before leaving, so no
                // queued online checks are started after the screen closes.
                if (CameraDeviceManager.executor != null) {
                    Logger.debug("LeChangeManager sExecutor shutdown----");
                    CameraDeviceManager.executor.shutdown();
                }
                finish();
                overridePendingTransition(0, R.anim.roll_down);
            }
        });
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        BabyOnlineCamerasActivity.this,
                        BabyOnlineCamConfigActivity.class);
                // Passes the open-window bounds as received from the server. They are null if no
                // camera list has loaded yet.
                intent.putExtra("amStartTime",amStartTime);
                intent.putExtra("amEndTime",amEndTime);
                intent.putExtra("pmStartTime",pmStartTime);
                intent.putExtra("pmEndTime",pmEndTime);
                startActivity(intent);
            }
        });
        orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        BabyOnlineCamerasActivity.this,
                        BabyOnlineOrderNewActivity.class);
                startActivity(intent);
            }
        });
        tipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BabyOnlineCamerasActivity.this, BabyOnlineOrderNewActivity.class);
                startActivity(intent);
            }
        });
        freeTrialButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each branch ignores the tap while a dialog is still showing. The trial dialog
                // calls requestFreeTrial on confirm, and the other dialog opens the order screen
                // on confirm.
                if (canStartTrial) {
                    if (confirmDialog != null && confirmDialog.isShowing())
                        return;
                    confirmDialog = DialogHelper.showConfirmDialog(BabyOnlineCamerasActivity.this,
                            "立即体验", getString(R.string.free_trial_tip), "提示",
                            false, new LifecycleCallback() {
                                @Override
                                public void onStart() {
                                    if (NetworkUtils.checkNetwork(BabyOnlineCamerasActivity.this, true)) {
                                        requestFreeTrial();
                                    }
                                }

                                @Override
                                public void onStop() {

                                }
                            });
                } else {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        return;
                    }
                    confirmDialog = DialogHelper.showConfirmDialog(
                            BabyOnlineCamerasActivity.this, "立即订购",
                            getString(R.string.free_trial_expired), "提示", false,
                            new LifecycleCallback() {
                                @Override
                                public void onStart() {
                                    if (NetworkUtils
                                            .checkNetwork(BabyOnlineCamerasActivity.this, true)) {
                                        Intent intent = new Intent(
                                                BabyOnlineCamerasActivity.this,
                                                BabyOnlineOrderNewActivity.class);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onStop() {

                                }
                            });
                }
            }
        });
    }

}
