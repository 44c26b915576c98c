/*
 * Drives the school app's home screen for the current identity. onCreate binds views and click
 * handlers. Each onResume goes through markForeground, which either refetches the identity list
 * (while GlobalContext.refreshPending is set) or redraws the page: banner, name, class, the
 * shortcut tiles allowed for the role, and then either the newest unread notice or a time-of-day
 * greeting. Each network call builds an HttpEntity, posts it through a manager object and handles
 * the reply in a callback that writes fields and views on this activity. The notice fields
 * sendTime, messageContent, sendUrl, sendName and sendId are written by syncCloudMessage or
 * onTextEvent and read by refreshNotification.
 */
package com.zentezo.safeschool.ui.feed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.checkin.CheckInSelectActivity;
import com.zentezo.safeschool.checkin.CheckInStudentDetailActivity;
import com.zentezo.safeschool.checkin.CheckInTeacherDetailActivity;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.ChildCountManager;
import com.zentezo.safeschool.manager.CouponListManager;
import com.zentezo.safeschool.manager.InboxMessageManager;
import com.zentezo.safeschool.manager.OrderExpireManager;
import com.zentezo.safeschool.manager.RawResponseManager;
import com.zentezo.safeschool.manager.RecipesManager;
import com.zentezo.safeschool.manager.UserListManager;
import com.zentezo.safeschool.manager.WarningListManager;
import com.zentezo.safeschool.model.CouponInfo;
import com.zentezo.safeschool.model.InboxMessageModel;
import com.zentezo.safeschool.model.NewRecipesNotice;
import com.zentezo.safeschool.model.TopicListManager;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.model.WarningInfo;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.RequestParams;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.ui.babyonline.MediaPlayerParentActivity;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanTopicListScreen;
import com.zentezo.safeschool.ui.jxhd.AddressBookActivity;
import com.zentezo.safeschool.ui.jxhd.notification.NoticeDraft;
import com.zentezo.safeschool.ui.jxhd.notification.ReceiveNotificationScreen;
import com.zentezo.safeschool.ui.jxhd.notification.ShortcutMessageStore;
import com.zentezo.safeschool.ui.more.MoreFragment;
import com.zentezo.safeschool.ui.more.UserInfoActivity;
import com.zentezo.safeschool.ui.warning.WarningInfoActivity;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.InviteDialog;
import com.zentezo.safeschool.widget.ReceivedCouponDialog;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.zentezo.safeschool.widget.TopBarView;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长记录
 */
@SuppressLint("ValidFragment")
public class GrowUpRecordFragment2 extends BaseActivity {
    // 横幅
    private ImageView banner;
    // 宝宝圈
    private View baobaoQuanIcon;
    // 宝宝在线
    private View babyOnlineIcon;
    // 育儿指导
    private View babyGuidanceIcon;
    // 本周食谱
    private View receiptIcon;
    // 大师信箱
    private View masterMailbox;
    /**
     * Second mailbox tile. refreshHomePage shows it for every role except 3, and hides
     * masterMailbox in all three of its role branches.
     */
    private View masterMailbox2;
    // 通讯录
    private View contactIcon;
    /**
     * Second contacts tile, shown for every role except 3. contactIcon is shown only for role 3.
     */
    private View contactIcon2;
    /**
     * Hidden in the role 3 branch of refreshHomePage; the other branches leave it as the layout
     * set it.
     */
    private View downLayout;
    /**
     * Made visible only in the role 4 branch of refreshHomePage. Its click listener opens
     * WarningInfoActivity.
     */
    private RelativeLayout warningLayout;
    /**
     * Shown for role 3 only.
     */
    private View divider;
    private View divider2;
    /**
     * Hidden for every role except 3.
     */
    private View divider3;
    /**
     * Hidden for role 3 only.
     */
    private View divider4;
    // 通知内容
    private TextView notifTopContent;
    // 用户名
    private TextView txtName;
    // 班级
    private TextView txtClassName;
    /**
     * Shows the notice sender's picture in notice mode, or the user's own picture in greeting
     * mode, both through loadAvatar. It is clickable only in greeting mode.
     */
    private ImageView avatarIv;
    /**
     * Red dot on the weekly-recipes tile. showUnreadRecipesDot sets it visible, and tapping
     * receiptIcon hides it again.
     */
    private ImageView unreadRecipesImage;
    // 通知
    private RelativeLayout layoutNotification;
    /**
     * Shown in place of dataScrollView for roles other than 3 and 4 when the user has no class
     * name. It holds btnJoinClass.
     */
    private LinearLayout noClassLayout;
    /**
     * Opens the join-class web page through openJoinClassPage.
     */
    private Button btnJoinClass;

    /**
     * Current identity. It is read from GlobalContext in onCreate and again on every redraw in
     * markForeground. Most methods here dereference it, so it must be set before refreshHomePage,
     * syncCloudMessage or fetchUserInfo run.
     */
    private UserEntity user = null;
    private TopBarView topBar;
    private ScrollView dataScrollView;
    private TextView noNotification;
    private TextView timeNotification;
    /**
     * Paired with avatarIv. refreshNotification gives both the same clickable state, and both open
     * UserInfoActivity.
     */
    private TextView txtNoAvatar;

    View emptyView = null;
    /**
     * syncCloudMessage reads the groupId of the last item as the paging anchor, but only when
     * getMore is true.
     */
    private List<NoticeDraft> notificationItems = new ArrayList<NoticeDraft>();
    /**
     * Replaced by each non-empty list returned by fetchWarnLogs. Index 0 is treated as the newest
     * warning.
     */
    private ArrayList<WarningInfo> warnings = new ArrayList<WarningInfo>();
    //问候语
    private Map<String[], String> greetingMap = new HashMap<String[], String>();
    /**
     * Result of resolveGreeting. It starts empty and keeps its previous value when no key matches
     * the current hour.
     */
    private String greeting = "";
    /**
     * Time of the newest notice. syncCloudMessage and onTextEvent type 1 parse it with the pattern
     * "yyyy-MM-dd HH:mm:ss", and refreshNotification formats it with DateUtils.formatChatTime.
     */
    private Date sendTime = null;
    private String sendTimeText = "";
    /**
     * Notice body shown in notifTopContent while a notice is unread.
     */
    private String messageContent = "";
    /**
     * Sender avatar URL, passed to loadAvatar in notice mode.
     */
    private String sendUrl = "";
    /**
     * Set only from syncCloudMessage results. onTextEvent does not change it, so a pushed notice
     * keeps the previous sender name.
     */
    private String sendName = "";
    /**
     * Sender id of the newest notice. refreshNotification shows the notice only when this differs
     * from the current user's id, so a user's own notice falls back to the greeting.
     */
    private long sendId;
    /**
     * First element of the last non-empty list from syncCloudMessage. Its message id is compared
     * with the stored latest message to decide whether the notice is unread.
     */
    private InboxMessageModel latestMessage;
    /**
     * Display strings built in fetchUserInfo, one per identity, in the order the server returned
     * them.
     */
    private String[] userNames = null;

    /**
     * Kept in a field so the confirm callback can dismiss the dialog it belongs to. When several
     * items ask for a popup, it holds the most recently shown one.
     */
    private AlertDialog expireDialog;
    private TitledAlertDialog exitDialog;
    /**
     * Pixel size for loadAvatar, taken from R.dimen.checkin_avatar_height in refreshHomePage. It
     * stays 0 until refreshHomePage has run once.
     */
    private int avatarSize;
    /**
     * refreshHomePage requests the invite prompt only while this is true and the role is ≤ 2, and
     * then clears it.
     */
    private boolean initialLoad = false;
    /**
     * Set in onCreate for roles ≤ 2. markForeground runs fetchNewCoupon once on its next redraw
     * pass and then clears the flag, so the coupon check is not repeated on later resumes.
     */
    private boolean pendingCouponCheck = false;
    /**
     * Sent with every notice-list request from syncCloudMessage. onCreate sets it to 1.
     */
    private int messageType;
    /**
     * First identity from the last getUserInfo reply. onUserChanged compares the cached user with
     * it and then installs it into globalContext.
     */
    private UserEntity fetchedUser;

    /**
     * Opens the join-class page in WebViewDetailActivity. The user parameters go into the URL path
     * after "/sid/", and IS_NEED_SID is passed as false, unlike the mailbox pages, which pass a
     * bare URL with true.
     */
    private void openJoinClassPage() {
        Intent intent = new Intent();
        intent.putExtra("URL", ServerUrls.joinClassUrl + "/sid/"
                + RequestParams.buildUserParams());
        intent.putExtra("MIDDLE_TITLE", this.getString(R.string.join_class));
        intent.putExtra("IS_NEED_SID", false);
        intent.setClass(this, WebViewDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Same shape as openJoinClassPage, but for the invite page. checkInvitePrompt calls it when
     * the server replies 1.
     */
    private void openMyInvitePage() {
        Intent intent = new Intent();
        intent.putExtra("URL", ServerUrls.singleInviteUrl + "/sid/"
                + RequestParams.buildUserParams());
        intent.putExtra("MIDDLE_TITLE", this.getString(R.string.my_invite));
        intent.putExtra("IS_NEED_SID", false);
        intent.setClass(this, WebViewDetailActivity.class);
        startActivity(intent);
    }

    /**
     * 查询教师考勤信息后跳转到对应的考勤页面
     *
     */
    private void openTeacherAttendance(final Intent intent) {
        // With no network nothing is posted, and the caller's intent is never started.
        if (NetworkUtils.checkNetwork(GrowUpRecordFragment2.this, true)) {
            // The request body carries the teacher's user id. The second argument is passed as
            // null.
            HttpEntity httpEntity = ApiRequestBuilder.buildTeacherDateEntity(String.valueOf(user.getUserId()), null);
            // The reply is returned as a raw string, which handleSuccess parses itself.
            RawResponseManager teacherAttendanceRequest = new RawResponseManager(GrowUpRecordFragment2.this, ServerUrls.apiHost, "IndexQuery/getAttendanceByTeacher");
            teacherAttendanceRequest.setListener(new BaseHttpManager.ResponseCallback() {
                @Override
                public void onCancel() {
                    hideLoading();
                }

                @Override
                public void onStart() {
                    // The loading indicator shown here is hidden in onCancel, in onFailure2, or
                    // first thing in handleSuccess.
                    showLoading(GrowUpRecordFragment2.this.getString(R.string.loading_data));
                }

                @Override
                public void onFailure2(String responseCode) {
                    hideLoading();
                    // The response code is shown to the user as toast text.
                    showCustomToastText(responseCode);
                }

                @Override
                public void onSuccess2(Object content) {
                    String stringContent = (String) content;
                    handleSuccess(stringContent);
                }

                public void handleSuccess(String content) {
                    Logger.info(content);
                    hideLoading();
                    try {
                        JSONObject obj = new JSONObject(content);
                        // Nothing opens unless success is 1. On any other value, or on a JSON
                        // parse error, the loading indicator is hidden and the tap has no further
                        // effect.
                        if (obj.optInt("success") == 1) {
                            // ishead 1 sends the user to CheckInSelectActivity, with the raw
                            // "data" JSON string as classList when present. Any other value opens
                            // the teacher's own detail page, labelled "我的". In both cases the
                            // intent keeps the flag extra the caller put on it.
                            if (obj.optInt("ishead") == 1) {
                                if (obj.has("data")) {
                                    intent.putExtra("classList", obj.optString("data"));
                                }
                                intent.setClass(GrowUpRecordFragment2.this, CheckInSelectActivity.class);
                            } else {
                                intent.putExtra("teacherName", "我的");
                                intent.setClass(GrowUpRecordFragment2.this, CheckInTeacherDetailActivity.class);
                            }
                            GrowUpRecordFragment2.this.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            teacherAttendanceRequest.postEntity(httpEntity);
        }
    }


    /**
     * 用户切换
     *
     * @param user
     */
    private void onUserChanged(UserEntity user) {
        // 当前用户与缓存用户不同
        if (globalContext.getUserEntity() != null && user != null
                && globalContext.getUserEntity().getUserId() != fetchedUser.getUserId()) {
            //清空缓存
            if (globalContext.classMap != null) {
                // The caches are cleared only when the cached identity's id differs from
                // fetchedUser's id. A refetch that returns the same user keeps the cached class,
                // teacher, student and attendance maps. The comparison dereferences fetchedUser,
                // so it must be assigned first.
                globalContext.classMap.clear();
            }
            if (globalContext.teacherMap != null) {
                globalContext.teacherMap.clear();
            }

            if (globalContext.studentMap != null) {
                globalContext.studentMap.clear();
            }
            if (globalContext.weekMap != null) {
                globalContext.weekMap.clear();
            }
            if (globalContext.dayMap != null) {
                globalContext.dayMap.clear();
            }
            if (globalContext.monthKaoqinMap != null) {
                globalContext.monthKaoqinMap.clear();
            }

            // Wiping the topic table is best effort. An exception is printed and the switch still
            // goes ahead.
            try {
                TopicListManager.getInstance(this).deleteAllTable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 切换用户
        globalContext.setUserEntity(fetchedUser);
        // Must be cleared before markForeground. While the flag is set, markForeground calls
        // fetchUserInfo again instead of redrawing, so leaving it set would keep refetching.
        GlobalContext.refreshPending = false;

        // Redraws the page for the identity that was just installed.
        markForeground();
    }

    /**
     * 加载头像
     *
     * @param avatar
     * @param defaultText
     */
    private void loadAvatar(String avatar, String defaultText) {
        // Uses the application context rather than this activity. The default avatar is both
        // placeholder and error image, so a null or failing URL still shows it. The image is sized
        // to avatarSize by avatarSize.
        Glide.with(
                GlobalContext.getInstance())
                .load(avatar)
                .override(avatarSize, avatarSize)
                .error(R.drawable.avatar_default)
                .placeholder(R.drawable.avatar_default)
                .into(avatarIv);
    }

    /*
     * 比较最新的食谱版本与本地保存的版本，有新版本时显示小红点并保存最新数据
     */
    private void checkNewRecipes(String result) {
        // A null reply leaves the dot and the stored data unchanged.
        if (result == null) {
            return;
        }
        Gson gson = new Gson();
        List<NewRecipesNotice> storedNotices = new ArrayList<NewRecipesNotice>();
        List<NewRecipesNotice> latestNotices = new ArrayList<NewRecipesNotice>();
        // Stored baseline for this user id. It is either an earlier server reply or a pushed
        // object wrapped in brackets by onTextEvent.
        String oldDatas = PreferenceStore.getInstance().getRecipesVersionData(user.getUserId() + "");// 获取到的是json字符串
        // Gson returns null for a null JSON string, so storedNotices is null when nothing has been
        // stored for this user. The null checks in the loop depend on that.
        storedNotices = gson.fromJson(oldDatas, new TypeToken<List<NewRecipesNotice>>() {
        }.getType());// json转换数据
        // Both lists are parsed into the same type, so versions and grade ids compare field by
        // field.
        latestNotices = gson.fromJson(result, new TypeToken<List<NewRecipesNotice>>() {
        }.getType());// json转换数据

        // versionedCnt counts latest entries with version above 0. sameCnt counts grade-id matches
        // between latest and stored entries.
        int versionedCnt = 0;// 用来计数latestNotices集合中versin >0的元素个数
        int sameCnt = 0;// 用来计latestNotices集合中与storedNotices集合id相同的个数

        // An empty latest list changes nothing.
        if (latestNotices.size() > 0) {
            for (NewRecipesNotice latestNotice : latestNotices) {
                if (latestNotice.getVersion() > 0) {
                    versionedCnt++;
                }
                // With no baseline, the first entry with version above 0 shows the dot, saves the
                // whole reply and stops. For example, latest [{grade 1, version 2}] with nothing
                // stored leads to dot and save.
                if (null == storedNotices && latestNotice.getVersion() > 0) {// 第一次加载或者在本地删除后
                    showUnreadRecipesDot();
                    PreferenceStore.getInstance().saveRecipesVersionData(user.getUserId() + "", result);
                    return;
                }
                // With no baseline, entries with version 0 are skipped here. They are counted for
                // neither sameCnt nor a dot.
                if (null == storedNotices) {
                    continue;
                }
                // Each latest entry is checked against every stored entry with the same grade id.
                for (NewRecipesNotice storedNotice : storedNotices) {
                    if (latestNotice.getGrade_id() == storedNotice.getGrade_id()) {
                        sameCnt++;
                        // A strictly higher version shows the dot and saves. For example, latest
                        // {grade 1, version 3} against stored {grade 1, version 2} leads to dot
                        // and save. An equal version, 3 against 3, only raises sameCnt, and
                        // nothing is saved.
                        if (latestNotice.getVersion() > storedNotice.getVersion()) {
                            showUnreadRecipesDot();
                            PreferenceStore.getInstance().saveRecipesVersionData(user.getUserId() + "", result);
                            return;
                        }
                    }
                }
            }
            /*
             * latestNotices中有一个或者多个元素的version>0，但与storedNotices中的元素id都不相同，则要更新数据并且显示小红点
             */
            if (sameCnt == 0 && versionedCnt > 0) {
                showUnreadRecipesDot();
                PreferenceStore.getInstance().saveRecipesVersionData(user.getUserId() + "", result);
            }
        }
    }

    //初始化Data
    private void refreshHomePage() {
        Logger.debug("savedInstanceState", "GrowUp initData()");
        // 学校头部
        int windowWidth = this.getResources().getDisplayMetrics().widthPixels;
        int windowHeidth = windowWidth / 2;
        Glide.with(this).load(user.getSchoolpage()).placeholder(R.drawable.growup_banner).error(R.drawable.growup_banner).override(windowWidth, windowHeidth).into(banner);
        txtClassName.setText(user.getClassName());
        // Set here, before refreshNotification can call loadAvatar.
        avatarSize = (int) getResources().getDimension(R.dimen.checkin_avatar_height);
        txtName.setText(user.getUserName());
        // Refills the hour buckets that resolveGreeting scans.
        fillGreetingMap();
        // Requests the first page of notices with tagType 10. The reply updates the notice fields
        // and calls refreshNotification again.
        syncCloudMessage(10, false);
        // Role ≤ 2 fetches the recipe version. The response goes to checkNewRecipes, which may show
        // the recipes dot.
        if (user.getuserRole() <= 2) {//老师、管理员不能拉取到食谱版本信息接口
            fetchRecipesVersion();
        }
        int userRole = GlobalContext.getInstance().getUserEntity().getuserRole();
        // Role 3 shows contactIcon and divider and hides both second tiles and downLayout. Role 4
        // shows warningLayout and the second mailbox and contacts tiles.
        if (userRole == 3) {//老师
            contactIcon.setVisibility(View.VISIBLE);
            masterMailbox.setVisibility(View.GONE);
            contactIcon2.setVisibility(View.GONE);
            masterMailbox2.setVisibility(View.GONE);
            downLayout.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.GONE);
        } else if (userRole == 4) {//管理员
            warningLayout.setVisibility(View.VISIBLE);
            masterMailbox.setVisibility(View.GONE);
            contactIcon.setVisibility(View.GONE);
            masterMailbox2.setVisibility(View.VISIBLE);
            contactIcon2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.GONE);
        } else {
            masterMailbox.setVisibility(View.GONE);
            contactIcon.setVisibility(View.GONE);
            masterMailbox2.setVisibility(View.VISIBLE);
            contactIcon2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.GONE);
            // A null or empty class name swaps the scroll view for the no-class layout, which
            // offers btnJoinClass.
            if (TextUtils.isEmpty(user.getClassName())) {
                dataScrollView.setVisibility(View.GONE);
                noClassLayout.setVisibility(View.VISIBLE);
            } else {
                dataScrollView.setVisibility(View.VISIBLE);
                noClassLayout.setVisibility(View.GONE);
            }
        }
        // The prompt is sent at most once per true value of initialLoad, because the flag is
        // cleared straight after the request.
        if (user.getuserRole() <= 2 && initialLoad) {
            checkInvitePrompt();
            initialLoad = false;
        }
    }

    /**
     * Maps hour strings to greetings. For example, an hour of "9" falls in the second bucket and
     * gives "上午好，", and "14" gives "下午好，". A match needs exactly the same text as
     * DateUtils.getCurrentHour() returns.
     */
    private void fillGreetingMap() {
        greetingMap.put(new String[]{"5", "6", "7"}, "早晨好，");
        greetingMap.put(new String[]{"8", "9", "10", "11"}, "上午好，");
        greetingMap.put(new String[]{"12", "13"}, "中午好，");
        greetingMap.put(new String[]{"14", "15", "16"}, "下午好，");
        greetingMap
                .put(new String[]{"17", "18", "19", "20", "21"}, "晚上好，");
        greetingMap.put(new String[]{"22", "23", "24", "1"}, "深夜好，");
        greetingMap.put(new String[]{"2", "3", "4"}, "凌晨好，");

    }

    /**
     * Notice mode needs both an unread flag in PreferenceStore and a sender other than the current
     * user. Otherwise the greeting line is shown. The avatar views are made unclickable in notice
     * mode so a tap goes to layoutNotification.
     */
    private void refreshNotification() {
        // 消息不为空，刷新“消息内容”，小红点不显示
        if (!PreferenceStore.getInstance().isNoticeRead() && sendId != user.getUserId()) {
            layoutNotification.setVisibility(View.VISIBLE);
            noNotification.setVisibility(View.GONE);
            // sendTime comes from the last syncCloudMessage reply or from a type 1 push.
            sendTimeText = DateUtils.formatChatTime(sendTime);
            timeNotification.setText(sendTimeText);
            notifTopContent.setText(messageContent);
            avatarIv.setClickable(false);
            txtNoAvatar.setClickable(false);
            loadAvatar(sendUrl, sendName);
            MobclickAgent.onEvent(this, "event_home_notice_data");
        } else {
            // Runs before the text is built, so greeting reflects the current hour.
            resolveGreeting();
            noNotification.setVisibility(View.VISIBLE);
            layoutNotification.setVisibility(View.GONE);
            // The greeting, class name and user name are joined with no separator. The greeting
            // strings end in a comma for this reason.
            noNotification.setText(greeting + user.getClassName() + user.getUserName());
            avatarIv.setClickable(true);
            txtNoAvatar.setClickable(true);
            loadAvatar(user.getHeadImage(), user.getUserName());
            MobclickAgent.onEvent(this, "event_home_notice_no");
        }
    }

    /**
     * Loops over every entry with no early exit, so if several keys contained the hour the last
     * one visited would win. When nothing matches, greeting keeps its old value, which is empty on
     * the first pass.
     */
    private void resolveGreeting() {
        Set<Map.Entry<String[], String>> set = greetingMap.entrySet();
        Iterator<Map.Entry<String[], String>> iter = set.iterator();

        while (iter.hasNext()) {
            Map.Entry<String[], String> entry = iter.next();
            String[] key = entry.getKey();

            for (String k : key) {
                if (k.equals(DateUtils.getCurrentHour())) {
                    greeting = entry.getValue();
                }
            }
        }
    }

    /**
     * The reply is a bare integer as text. A value of 0 or less does nothing, 1 opens the invite
     * page, and a larger value opens InviteDialog with the raw reply. An empty reply is ignored.
     */
    private void checkInvitePrompt() {
        if (NetworkUtils.checkNetwork(this, true)) {
            // The body carries the cached mobile number, the session ticket and a 0 argument.
            HttpEntity httpEntity = ApiRequestBuilder.buildMobileTicketEntity(globalContext.getUserEntity().getMobile(), globalContext.getTicket(), 0);
            ChildCountManager getInvitePrompt = new ChildCountManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl, "getInvitePrompt");
            getInvitePrompt.setListener(new BaseHttpManager.ResponseCallback() {
                                            @Override
                                            public void onCancel() {
                                                // onStart shows no loader, and neither onCancel nor
                                                // onFailure2 shows any message, so a failed prompt
                                                // stays silent.
                                                hideLoading();
                                            }

                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onFailure2(String responseCode) {
                                                hideLoading();
                                            }

                                            @Override
                                            public void onSuccess2(Object content) {
                                                String stringContent = (String) content;
                                                handleSuccess(stringContent);
                                            }

                                            public void handleSuccess(String content) {
                                                if (!TextUtils.isEmpty(content)) {
                                                    int dialogPopup = Integer.parseInt(content);
                                                    if (dialogPopup > 0) {
                                                        if (dialogPopup == 1) {//第一次查看，展示我的邀请页面
                                                            openMyInvitePage();
                                                        } else {
                                                            InviteDialog inviteDialog = new InviteDialog(GrowUpRecordFragment2.this, content);
                                                            inviteDialog.setCanceledOnTouchOutside(true);
                                                            inviteDialog.show();
                                                        }
                                                    }
                                                }
                                            }
                                        }
            );
            getInvitePrompt.postEntity(httpEntity);
        }
    }

    /**
     * The reply is a JSON array. Each element whose isshow is "1" sets
     * GlobalContext.expirePopupShown, and also opens a dialog when its content text is non-empty.
     */
    private void checkExpirePopups() {
        if (NetworkUtils.checkNetwork(this, true)) {
            // The body carries the user id and the device id from DeviceUtils.
            HttpEntity httpEntity = ApiRequestBuilder.buildUserVersionEntity(globalContext.getUserEntity().getUserId() + "", DeviceUtils.getDeviceId(this));
            OrderExpireManager expirePopupsRequest = new OrderExpireManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl, "orderExpirePopups");
            expirePopupsRequest.setListener(new BaseHttpManager.ResponseCallback() {
                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onFailure2(String responseCode) {
                                            }

                                            @Override
                                            public void onSuccess2(Object content) {
                                                String stringContent = (String) content;
                                                handleSuccess(stringContent);
                                            }

                                            public void handleSuccess(String content) {
                                                if (!TextUtils.isEmpty(content)) {
                                                    try {
                                                        JSONArray jsonArray = new JSONArray(content);
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                                                            // optString returns an empty string for a missing
                                                            // key, so an element without isshow never matches
                                                            // "1".
                                                            String isshow = jsonObject.optString("isshow");
                                                            if(isshow.equals("1")){
                                                                GlobalContext.expirePopupShown = true;
                                                                String showtext = jsonObject.optString("content");
                                                                if (!TextUtils.isEmpty(showtext)) {
                                                                    // Confirming dismisses the dialog and opens the
                                                                    // order page.
                                                                    expireDialog = DialogHelper.showMessageDialog(GrowUpRecordFragment2.this, true, getString(R.string.confirm), showtext, getString(R.string.tip), new LifecycleCallback() {
                                                                        @Override
                                                                        public void onStart() {
                                                                            // 关闭弹窗
                                                                            expireDialog.dismiss();
                                                                            // 跳转到订购页面
                                                                            Intent intent = new Intent(GrowUpRecordFragment2.this, BabyOnlineOrderNewActivity.class);
                                                                            GrowUpRecordFragment2.this.startActivity(intent);
                                                                        }

                                                                        @Override
                                                                        public void onStop() {
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        // A malformed reply is printed and no dialog is
                                                        // shown. Elements already handled before the error
                                                        // keep their effects.
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
            );
            expirePopupsRequest.postEntity(httpEntity);
        }
    }

    /**
     * 检测是否有新红包
     */
    private void fetchNewCoupon() {
        // Before any request, the stored coupon flag for this user is mirrored onto the tab badge
        // and the More badge. This needs MainTabActivity.instance and MoreFragment.instance to
        // exist already.
        MainTabActivity.instance.setUnreadVisible(PreferenceStore.getInstance()
                .isCouponRed(globalContext.getUserEntity().getUserId() + ""));
        MoreFragment.instance.setUnreadVisible(PreferenceStore.getInstance()
                .isCouponRed(globalContext.getUserEntity().getUserId() + ""));
        if (NetworkUtils.checkNetwork(this, true)) {
            // The body carries the ticket and the user id.
            HttpEntity httpEntity = ApiRequestBuilder.buildUserSessionEntity(globalContext.getTicket(), globalContext.getUserEntity().getUserId() + "");
            CouponListManager couponList = new CouponListManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl, "GetNewCoupon");
            couponList.setListener(new BaseHttpManager.ResponseCallback<List<CouponInfo>>() {
                                       @Override
                                       public void onCancel() {
                                           hideLoading();
                                       }

                                       @Override
                                       public void onFailure2(String responseCode) {
                                           hideLoading();
                                       }

                                       @Override
                                       public void onSuccess2(List<CouponInfo> infos) {
                                           hideLoading();
                                           // A non-empty list shows the received-coupon dialog,
                                           // clears the stored coupon flag for this user and hides
                                           // both badges. An empty list leaves the badges as
                                           // mirrored above.
                                           if (infos.size() > 0) {
                                               // 弹出领取的红包详情提示框
                                               ReceivedCouponDialog activationDialog = new ReceivedCouponDialog(GrowUpRecordFragment2.this, infos, globalContext.getUserEntity().getUserId() + "");
                                               PreferenceStore.getInstance().setCouponRedStatus(false, globalContext.getUserEntity().getUserId() + "");
                                               MainTabActivity.instance.setUnreadVisible(false);
                                               MoreFragment.instance.setUnreadVisible(false);
                                               activationDialog.show();
                                           }
                                       }

                                       @Override
                                       public void onStart() {
                                       }
                                   }
            );
            couponList.postEntity(httpEntity);
        }
    }

    /**
     * Called only for role 4, from markForeground.
     */
    private void fetchWarnLogs() {
        if (NetworkUtils.checkNetwork(this, true)) {
            HttpEntity httpEntity = ApiRequestBuilder.buildUserSessionEntity(globalContext.getTicket(), globalContext.getUserEntity().getUserId() + "");
            WarningListManager warnLogs = new WarningListManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl, "getWarnLogs");
            warnLogs.setListener(new BaseHttpManager.ResponseCallback<ArrayList<WarningInfo>>() {
                                     @Override
                                     public void onCancel() {
                                         hideLoading();
                                     }

                                     @Override
                                     public void onFailure2(String responseCode) {
                                         hideLoading();
                                     }

                                     @Override
                                     public void onSuccess2(ArrayList<WarningInfo> warningInfos) {
                                         hideLoading();
                                         if (warningInfos != null && warningInfos.size() > 0) {
                                             warnings = warningInfos;
                                             // Index 0 is taken as the newest warning. Its id is
                                             // compared with the last id stored in
                                             // PreferenceStore.
                                             WarningInfo unreadWarning = warnings.get(0);
                                             String lastId = unreadWarning.warnId;
                                             // 如果warningActivity中没有点开过最后一条，那么要弹窗点开
                                             if (!lastId.equals(PreferenceStore.getInstance().getWarningInfoLastId())) {
                                                 showWarning(unreadWarning);
                                             }
                                             PreferenceStore.getInstance().setWarningInfoLastId(lastId);
                                         } else if (warningInfos != null && warningInfos.size() == 0) {
                                         }
                                     }

                                     @Override
                                     public void onStart() {
                                     }
                                 }
            );
            warnLogs.postEntity(httpEntity);
        }
    }

    /**
     * Called from refreshHomePage for roles ≤ 2 only. The raw reply string goes straight to
     * checkNewRecipes.
     */
    private void fetchRecipesVersion() {
        if (NetworkUtils.checkNetwork(this, true)) {
            HttpEntity httpEntity = ApiRequestBuilder.buildTicketUserEntity(globalContext.getTicket(), globalContext.getUserEntity().getUserId() + "");
            RecipesManager recipesVersion = new RecipesManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl, "getRecipesVersion");
            recipesVersion.setListener(new BaseHttpManager.ResponseCallback() {
                                           @Override
                                           public void onCancel() {
                                               hideLoading();
                                           }

                                           @Override
                                           public void onStart() {

                                           }

                                           @Override
                                           public void onFailure2(String responseCode) {
                                               hideLoading();
                                           }

                                           @Override
                                           public void onSuccess2(Object content) {
                                               String stringContent = (String) content;
                                               handleSuccess(stringContent);
                                           }

                                           public void handleSuccess(String content) {
                                               // checkNewRecipes returns at once on a null reply.
                                               checkNewRecipes(content);
                                           }
                                       }
            );
            recipesVersion.postEntity(httpEntity);
        }
    }

    /**
     * Only sets the dot visible. Saving the version data is left to the callers.
     */
    private void showUnreadRecipesDot() {
        unreadRecipesImage.setVisibility(View.VISIBLE);
    }

    /**
     * initialise views
     */
    @Override
    protected void initViews() {
        // Requires setContentView to have run first, which onCreate does before calling this.
        btnJoinClass = (Button) this
                .findViewById(R.id.btn_join_class);
        dataScrollView = (ScrollView) this
                .findViewById(R.id.data_scrollv);
        noClassLayout = (LinearLayout) this
                .findViewById(R.id.layout_no_class);
        topBar = (TopBarView) this.findViewById(R.id.top_bar);
        // The left button ends up hidden, because the later call on the same view sets it to GONE.
        topBar.getLeftBtn().setVisibility(View.VISIBLE);
        topBar.getTitle().setText(R.string.tab_czjl_title);
        topBar.getLeftBtn().setVisibility(View.GONE);
        // 横幅
        banner = (ImageView) this
                .findViewById(R.id.banner);
        // 宝宝圈
        baobaoQuanIcon = this
                .findViewById(R.id.baobao_quan_icon);
        // 宝宝在线
        babyOnlineIcon = this
                .findViewById(R.id.baby_online_icon);
        // 育儿指导
        babyGuidanceIcon = this
                .findViewById(R.id.baby_guidance_icon);
        // 本周食谱
        receiptIcon = this.findViewById(R.id.receipt_icon);

        masterMailbox = this.findViewById(R.id.master_mailbox);
        masterMailbox2 = this.findViewById(R.id.master_mailbox2);
        // 通讯录
        contactIcon = this.findViewById(R.id.contact_icon);
        contactIcon2 = this.findViewById(R.id.contact_icon2);
        downLayout = this.findViewById(R.id.down_layout);
        warningLayout = (RelativeLayout) this.findViewById(R.id.warning_layout);
        divider = this.findViewById(R.id.divider);
        divider2 = this.findViewById(R.id.divider2);
        divider3 = this.findViewById(R.id.divider3);
        divider4 = this.findViewById(R.id.divider4);
        // 通知内容
        notifTopContent = (TextView) this.findViewById(R.id.notifacation_top_content);
        // 用户名
        txtName = (TextView) this.findViewById(R.id.txt_name);
        // 班级
        txtClassName = (TextView) this.findViewById(R.id.txt_classname);
        // 头像
        avatarIv = (ImageView) this.findViewById(R.id.avatar_iv);
        txtNoAvatar = (TextView) this.findViewById(R.id.txt_no_avatar);
        // 通知
        layoutNotification = (RelativeLayout) this.findViewById(R.id.layout_notifacation);
        // 没有通知
        noNotification = (TextView) this.findViewById(R.id.no_notifacation);
        // 通知时间
        timeNotification = (TextView) this.findViewById(R.id.time_notifacation);

        // All views used by loadData and the refresh methods are looked up here, so this must run
        // before those methods.
        unreadRecipesImage = (ImageView) this.findViewById(R.id.unread_recipes_image);
    }

    /**
     * Forwards to onKeyDown, so a back key delivered through this hook also shows the exit dialog.
     */
    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        onKeyDown(keyCode, event);
    }


    @Override
    public void onTextEvent(int clickType, String content) {
        Logger.debug("onUpdateUnreadMsg");
        // A type 1 push updates every notice field except sendName and redraws the notice at once,
        // without a server request. A parse failure leaves the earlier fields as they were.
        if (clickType == 1) {
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject obj = new JSONObject(content);
                    messageContent = obj.optString("messageContent");
                    sendTime = DateUtils.parseDate(obj.optString("sendTime"),
                            "yyyy-MM-dd HH:mm:ss");
                    sendUrl = obj.optString("sendUrl");
                    sendId = obj.optLong("sendId");
                    refreshNotification();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Independent of the type 1 branch. A type 5 push shows the dot straight away.
        if (clickType == 5) {
            showUnreadRecipesDot();
            // The pushed content is a single object. Wrapping it in brackets stores a one-element
            // list, for example "{...}" becomes "[{...}]". That is the list shape checkNewRecipes
            // parses as the stored baseline.
            PreferenceStore.getInstance().saveRecipesVersionData(user.getUserId() + "", "[" + content + "]");
        }
    }

    /**
     * 校园消息
     *
     * @param tagType
     * @param getMore
     */
    public void syncCloudMessage(int tagType, final boolean getMore) {
        // getMore false requests the first page with sessionem 1 and firstId 0.
        Logger.debug("dcc", "syncCloudMessage() GrowUpRecordFragment2");
        long firstId = 0;
        int sessionem = 1;
        // getMore true switches sessionem to 2 and, when items are held, uses the last item's
        // groupId as the anchor. With no items the anchor stays 0.
        if(getMore){
            sessionem=2;
        if (notificationItems.size() > 0) {
            firstId = notificationItems.get(notificationItems.size() - 1).groupId;
        }
        }
        // Only role 2 sends parentFlag 1. Every other role sends 0.
        int parentFlag = 0;
        if (user.getuserRole() == 2) {
            parentFlag = 1;
        }else{
            parentFlag=0;
        }
        HttpEntity httpEntity = ApiRequestBuilder.buildNoticeListEntity(user.getUserId(), tagType, parentFlag, messageType, firstId, sessionem);
        InboxMessageManager getMessages = new InboxMessageManager(this, ServerUrls.safeSchoolApiUrl, "getMessageList");
        getMessages.setListener(new BaseHttpManager.ResponseCallback<List<InboxMessageModel>>() {
                                    @Override
                                    public void onCancel() {
                                        hideLoading();
                                    }

                                    @Override
                                    public void onFailure2(String responseCode) {
                                        hideLoading();
                                        // On failure the notice row is hidden and the no-notice
                                        // text is shown, whatever was on screen before.
                                        layoutNotification.setVisibility(View.GONE);
                                        noNotification.setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onSuccess2(List<InboxMessageModel> content) {
                                        hideLoading();
                                        // Cleared on every successful reply, before the list is
                                        // checked.
                                        PreferenceStore.getInstance().setPreNoticeTop(false);
                                        // A null or empty list shows the no-notice text and keeps
                                        // the stored messages and read flag as they were.
                                        if (content == null || content.size() == 0) {
                                            layoutNotification.setVisibility(View.GONE);
                                            noNotification.setVisibility(View.VISIBLE);
                                        } else {
                                            if (content.size() > 0) {
                                                latestMessage = content.get(0);
                                                // 缓存中最新数据的id，与后来拿到的id相比，若不同则设置通知为“未读”
                                                NoticeDraft noticeDraftTmp = ShortcutMessageStore.getInstance().getLatestMessage(1);
                                                if (noticeDraftTmp != null && latestMessage.getMessageId() != noticeDraftTmp.groupId) {
                                                    PreferenceStore.getInstance().setNoticeRead(false);
                                                }
                                                // 更新通知内容
                                                sendTime = DateUtils.parseDate(
                                                        latestMessage.getSendTime(),
                                                        "yyyy-MM-dd HH:mm:ss");
                                                messageContent = latestMessage.getMessageContent();
                                                sendUrl = latestMessage.getSendUrl();
                                                sendName = latestMessage.getSendName();
                                                sendId = latestMessage.getSendId();
                                                refreshNotification();
                                                // Stored after the redraw. getMore is passed on to
                                                // the store along with the list.
                                                ShortcutMessageStore.getInstance().saveMessages(content,getMore);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onStart() {
                                    }
                                }
        );
        getMessages.postEntity(httpEntity);

    }

    // 初始化监听器
    @Override
    protected void loadData() {
        // 考勤图标监听
        babyGuidanceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GrowUpRecordFragment2.this, "event_home_checkin");
                Intent checkInIntent = new Intent();
                checkInIntent.putExtra("flag", 1);
                // Role 4 picks a class first. Role 3 asks the server first through
                // openTeacherAttendance. Every other role goes straight to the student detail
                // page. All of them carry the flag extra 1.
                int userRole = globalContext.getUserEntity().getuserRole();
                if (userRole == 4) {
                    checkInIntent.setClass(GrowUpRecordFragment2.this, CheckInSelectActivity.class);
                    GrowUpRecordFragment2.this.startActivity(checkInIntent);
                } else if (userRole == 3) {
                    openTeacherAttendance(checkInIntent);
                } else {
                    checkInIntent.setClass(GrowUpRecordFragment2.this, CheckInStudentDetailActivity.class);
                    GrowUpRecordFragment2.this.startActivity(checkInIntent);
                }
            }
        });
        // 宝宝在线图标监听
        babyOnlineIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GrowUpRecordFragment2.this, "event_home_baby");
                Intent mediaCityIntent = new Intent();
                // Opens the player at city level through the districtType extra.
                mediaCityIntent.putExtra("districtType", "city");
                mediaCityIntent.setClass(GrowUpRecordFragment2.this, MediaPlayerParentActivity.class);
                GrowUpRecordFragment2.this.startActivity(mediaCityIntent);
            }
        });
        // 宝宝圈
        baobaoQuanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GrowUpRecordFragment2.this, "event_home_circle");
                Intent topicListIntent = new Intent();
                topicListIntent.setClass(GrowUpRecordFragment2.this, BabyquanTopicListScreen.class);
                GrowUpRecordFragment2.this.startActivity(topicListIntent);
            }
        });
        // 本周食谱图标监听
        receiptIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GrowUpRecordFragment2.this, "event_home_food_menu");
                GrowUpRecordFragment2.this.startActivity(new Intent(GrowUpRecordFragment2.this, WeeklyRecipesActivity.class));
                // Hiding the dot is view-only. checkNewRecipes decides again on the next redraw,
                // using the data already stored.
                unreadRecipesImage.setVisibility(View.GONE);// 点击后去掉小红点
            }
        });
        // 大师信箱
        masterMailbox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GrowUpRecordFragment2.this, "event_home_master_mail");
                // WebView
                Intent yzIntent = new Intent();
                // Sent as a bare URL with IS_NEED_SID true, unlike the join and invite pages,
                // which put the user parameters into the path.
                yzIntent.putExtra("URL", ServerUrls.yzMailUrl);
                yzIntent.putExtra("MIDDLE_TITLE",
                        GrowUpRecordFragment2.this.getString(R.string.master_mailbox_title));
                yzIntent.putExtra("IS_NEED_SID", true);
                yzIntent.setClass(GrowUpRecordFragment2.this, WebViewDetailActivity.class);
                GrowUpRecordFragment2.this.startActivity(yzIntent);
            }
        });
        // Same target and analytics event as masterMailbox. Which of the two is visible depends on
        // the role.
        masterMailbox2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GrowUpRecordFragment2.this, "event_home_master_mail");
                // WebView
                Intent yzIntent = new Intent();
                yzIntent.putExtra("URL", ServerUrls.yzMailUrl);
                yzIntent.putExtra("MIDDLE_TITLE",
                        GrowUpRecordFragment2.this.getString(R.string.master_mailbox_title));
                yzIntent.putExtra("IS_NEED_SID", true);
                yzIntent.setClass(GrowUpRecordFragment2.this, WebViewDetailActivity.class);
                GrowUpRecordFragment2.this.startActivity(yzIntent);
            }
        });

        // 通讯录
        topBar.getRightBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addressIntent = new Intent();
                addressIntent.setClass(GrowUpRecordFragment2.this,
                        AddressBookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("address_book_type", "show_address_book_contacter");
                addressIntent.putExtras(bundle);
                startActivity(addressIntent);
            }
        });
        contactIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GrowUpRecordFragment2.this, "event_home_contact");
                Intent addressIntent = new Intent();
                addressIntent.setClass(GrowUpRecordFragment2.this,
                        AddressBookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("address_book_type", "show_address_book_contacter");
                addressIntent.putExtras(bundle);
                startActivity(addressIntent);
            }
        });
        contactIcon2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GrowUpRecordFragment2.this, "event_home_contact");
                Intent addressIntent = new Intent();
                addressIntent.setClass(GrowUpRecordFragment2.this,
                        AddressBookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("address_book_type", "show_address_book_contacter");
                addressIntent.putExtras(bundle);
                startActivity(addressIntent);
            }
        });

        warningLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入
                Intent warningIntent = new Intent();
                warningIntent.setClass(GrowUpRecordFragment2.this,
                        WarningInfoActivity.class);
                GrowUpRecordFragment2.this
                        .startActivity(warningIntent);
            }
        });
        // The banner is clickable only if the user loaded in onCreate has a school site. The click
        // itself reads user at tap time, so it opens whichever identity markForeground loaded
        // last.
        if (!TextUtils.isEmpty(user.getSchoolnet())) {
            banner.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // WebView
                    Intent yzIntent = new Intent();
                    yzIntent.putExtra("URL", user.getSchoolnet());
                    yzIntent.putExtra("IS_NEED_SID", false);
                    yzIntent.setClass(GrowUpRecordFragment2.this,
                            WebViewDetailActivity.class);
                    GrowUpRecordFragment2.this.startActivity(yzIntent);
                }
            });
        }
        // Only reachable in notice mode, because refreshNotification hides this row otherwise.
        layoutNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入通知详情
                GrowUpRecordFragment2.this.startActivityWithAnim(ReceiveNotificationScreen.class);
            }
        });
        // Clickable only in greeting mode, as set by refreshNotification.
        avatarIv.setOnClickListener(new OnClickListener() {//更换学校或者个人信息点击
            @Override
            public void onClick(View v) {
                GrowUpRecordFragment2.this.startActivityWithAnim(UserInfoActivity.class);
            }
        });
        txtNoAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GrowUpRecordFragment2.this.startActivityWithAnim(UserInfoActivity.class);
            }
        });
        // Shown in greeting mode, so a tap on the greeting also opens the user info page.
        noNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GrowUpRecordFragment2.this.startActivityWithAnim(UserInfoActivity.class);
            }
        });
        btnJoinClass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openJoinClassPage();
            }
        });
    }

    @Override
    public void markForeground() {
        // While a refresh is pending, nothing is drawn here. fetchUserInfo has to call
        // onUserChanged, which clears the flag and calls back into this method.
        if (GlobalContext.refreshPending) {
            fetchUserInfo();
        } else {
            user = GlobalContext.getInstance().getUserEntity();
            // Shown for every role on every redraw.
            babyOnlineIcon.setVisibility(View.VISIBLE);
            // Only role 4 (管理员) fetches warning logs. Only that role shows warningLayout, from
            // refreshHomePage.
            if (user.getuserRole() == 4) {
                fetchWarnLogs();
            }
            refreshHomePage();
            // This must come after refreshHomePage. That call fills greetingMap, which
            // resolveGreeting scans, and sets avatarSize, which loadAvatar uses for its size.
            refreshNotification();

            // Runs on the first redraw pass after onCreate set the flag, and not again.
            if (pendingCouponCheck) {
                fetchNewCoupon();
                pendingCouponCheck = false;
            }
        }
    }

    /**
     * 转换角色
     */
    protected String roleName(int role) {
        // Unknown roles give an empty string. For example, role 1 adds only the school and user
        // name in fetchUserInfo.
        String roleName = "";
        switch (role) {
            case 2:
                roleName = "家长";
                break;
            case 3:
                roleName = "教师";
                break;
            case 4:
                roleName = "管理员";
                break;
            default:
                break;
        }
        return roleName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("savedInstanceState", "GrowUpRecordFragment2");
        // Must come before setContentView, because Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_czjl_fragment2);
        super.onCreate(savedInstanceState);
        // Set before the first syncCloudMessage, which sends messageType. That first call comes
        // from onResume through markForeground.
        messageType = 1;
        // Read before initViews and loadData. loadData checks this user's school site when
        // deciding whether the banner gets a listener.
        user = GlobalContext.getInstance().getUserEntity();
        initViews();
        loadData();
        // The invite prompt is requested below for roles ≤ 2, so this flag stays clear and the
        // refreshHomePage pass on the following onResume does not request it again.
        initialLoad = false;
        // Roles ≤ 2 request the invite prompt and expiry popups once per creation, and defer the
        // coupon check to the first redraw.
        if (user.getuserRole() <= 2) {
            checkInvitePrompt();
            checkExpirePopups();
            pendingCouponCheck = true;
        }
    }

    /**
     * 退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = true;
        // Back is always consumed and returns true. The activity closes only if the dialog is
        // confirmed, after startUpAnalytics runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog = DialogHelper.showMessageDialog(this, false, this.getString(R.string.ok), this.getString(R.string.exit_tip), this.getString(R.string.tip),
                    new LifecycleCallback() {
                        @Override
                        public void onStart() {
                            GrowUpRecordFragment2.this.startUpAnalytics();
                            GrowUpRecordFragment2.this.finish();
                        }

                        @Override
                        public void onStop() {
                        }
                    });
        } else {
            // Every other key goes to the base class, and its result is returned.
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    @Override
    protected void onResume() {
        super.onResume();
        markForeground();
    }

    public void fetchUserInfo() {
        // Requests all identities for the mobile number of the current user, with the session
        // ticket.
        HttpEntity httpEntity = ApiRequestBuilder.buildMobileTicketEntity(user.getMobile(), globalContext.getTicket(), 0);
        Logger.info("acc", user.getMobile());
        UserListManager getData = new UserListManager(this, ServerUrls.safeSchoolApiUrl, "getUserInfo");
        getData.setListener(new BaseHttpManager.ResponseCallback<List<UserEntity>>() {
                                @Override
                                public void onCancel() {
                                    hideLoading();
                                }

                                @Override
                                public void onFailure2(String responseCode) {
                                    hideLoading();
                                    // On failure the response code is shown as a toast, and
                                    // refreshPending stays set.
                                    showCustomToastText(responseCode);
                                }

                                @Override
                                public void onSuccess2(List<UserEntity> result) {
                                    hideLoading();
                                    if (result != null && result.size() > 0) {
                                        // The global identity list is replaced by this reply.
                                        GrowUpRecordFragment2.this.globalContext.userList = result;
                                        int userCount = result.size();
                                        userNames = new String[userCount];
                                        int count = 0;
                                        for (int i = 0; i < userCount; i++) {
                                            UserEntity entity = result.get(i);
                                            // Builds school, role name and user name with no
                                            // separator. For example, a parent becomes the school
                                            // name, then "家长", then the name.
                                            userNames[i] = entity.getSchoolName() + roleName(entity.getuserRole()) + entity.getUserName();
                                            // Appends one role name per identity to the global
                                            // list on each call.
                                            globalContext.roleNames.add(roleName(entity.getuserRole()));
                                            // Arrays.asList wraps the userNames array itself.
                                            // After the loop the global list reads all the names
                                            // filled in.
                                            globalContext.userNameList = Arrays.asList(userNames);
                                        }
                                        if (globalContext.userList.size() >= 0) {
                                            // fetchedUser is always the first identity in the
                                            // response. onUserChanged compares against it and
                                            // installs it, so it must be assigned before that
                                            // call.
                                            fetchedUser = globalContext.userList
                                                    .get(count);
                                        }
                                        // 用户列表只有一个身份，且为家长，则自动登录
                                        if (userCount == 1
                                                && result.get(count).getuserRole() == 2) {
                                            onUserChanged(result.get(count));
                                            Logger.debug(Logger.TAG, "--finish");
                                        }
                                    }
                                }

                                @Override
                                public void onStart() {
                                }
                            }
        );
        getData.postEntity(httpEntity);

    }

}
