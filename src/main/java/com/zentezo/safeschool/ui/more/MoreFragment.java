/*
 * Builds the account tab: the user's name and avatar, rows whose visibility depends on the numeric
 * user role, and a coupon unread dot. onCreate finds the views in initViews, registers this
 * activity as the click listener in loadData, then applies role visibility. markForeground repeats
 * the role and avatar refresh and rereads the coupon flag each time the screen comes forward. A
 * click opens either a native screen or a web page whose URL carries the user's identity,
 * encrypted by DesCipher and made path-safe. The back key is consumed and replaced by an exit
 * confirmation dialog.
 */
package com.zentezo.safeschool.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GenericDialog;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.ui.RequestParams;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.utils.codec.DesCipher;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.zentezo.safeschool.widget.TopBarView;
import com.bumptech.glide.Glide;

/**
 * 类名: 	     MoreFragment				
 * 功能说明:      TODO(更多)                
 **/
public class MoreFragment extends BaseActivity implements android.view.View.OnClickListener {
    private TopBarView topBar;
    private TextView userInfoText;
    private ImageView avatarImage;
    private View feedbackView;
    private View orderHistoryView;
    private View inviteFamilyView;
    private RelativeLayout devManagerLayout;
    private View deviceLineView;
    private View myInviteView;
    private ImageView unreadImage;
    private View myCouponView;
    private View accountSecurityView;
    private View settingView;
    private View orderCameraView;
    private View orderRenewView;

    /**
     * Holds the latest exit confirmation built in onKeyDown; each back press replaces it.
     */
    private TitledAlertDialog exitDialog;

    /**
     * Only read in onDestroy here, where a dialog that is still showing gets dismissed.
     */
    GenericDialog loadingDialog;

    private GlobalContext globalContext;
    /**
     * Set to this activity in onCreate, so it refers to the most recently created instance.
     */
    public static MoreFragment instance = null;

    /**
     * Encrypts data and rewrites the characters that would break a URL path segment or start a
     * query, because onClick appends the result after "/sid/". Example: a cipher text of "a+b/c?d"
     * becomes "a-b_c.d".
     */
    private String encodeUrlSafe(String data) {
        String param = DesCipher.encrypt(data, "YOUR_24_CHARACTER_DESKEY");
        param = param.replaceAll("\\+", "-");
        param = param.replace('/', '_');
        param = param.replace('?', '.');
        return param;
    }

    /**
     * Applies role-based visibility on top of the layout defaults. Roles 3 and 4 hide order
     * history and coupons, role 4 also shows device management and hides its divider, and roles 2
     * and below show the invite, coupon and order rows. For role 3 only the first branch runs, so
     * the invite rows keep whatever visibility they already had.
     */
    private void updateViewsForUser() {
        showUserInfo();
        int role = globalContext.getUserEntity().getuserRole();
        if ((role == 4) || (role == 3)) {
            orderHistoryView.setVisibility(View.GONE);
            myCouponView.setVisibility(View.GONE);
        }
        if (role == 4) {
            devManagerLayout.setVisibility(View.VISIBLE);
            deviceLineView.setVisibility(View.GONE);
        }
        if (role <= 2) {
            inviteFamilyView.setVisibility(View.VISIBLE);
            myInviteView.setVisibility(View.VISIBLE);

            myCouponView.setVisibility(View.VISIBLE);
            orderCameraView.setVisibility(View.VISIBLE);
            orderHistoryView.setVisibility(View.VISIBLE);
            orderRenewView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the user name and loads the avatar at the square size given by
     * setting_user_avatar_dimen. An empty URL leaves the image view unchanged, and a failed load
     * falls back to avatar_default.
     */
    private void showUserInfo() {
        int userRole = globalContext.getUserEntity().getuserRole();
        String userName = globalContext.getUserEntity().getUserName();
        final String descRole = roleName(userRole);
        userInfoText.setText(userName);
        int size = (int) getResources().getDimension(R.dimen.setting_user_avatar_dimen);
        if (!TextUtils.isEmpty(globalContext.getUserEntity().getHeadImage())) {
            Glide.with(globalContext)
                    .load(globalContext.getUserEntity().getHeadImage()).override(size, size)
                    .error(R.drawable.avatar_default).into(avatarImage);
        }

    }

    /**
     * Only looks up views; listeners are attached later in loadData.
     */
    @Override
    public void initViews() {
        topBar = (TopBarView) this.findViewById(R.id.top_bar);
        topBar.getLeftBtn().setVisibility(View.GONE);
        topBar.getTitle().setText(R.string.tab_more_title);
        feedbackView = this.findViewById(R.id.feedback);
        userInfoText = (TextView) this.findViewById(R.id.user_info_tv);
        avatarImage = (ImageView) this.findViewById(R.id.user_avatar_iv);
        orderHistoryView = this.findViewById(R.id.order_history);
        devManagerLayout = (RelativeLayout) this.findViewById(R.id.devmanager);
        deviceLineView = this.findViewById(R.id.line_device);
        inviteFamilyView = this.findViewById(R.id.invite_family);
        myInviteView = this.findViewById(R.id.my_invite);
        myCouponView = this.findViewById(R.id.my_coupon);

        unreadImage = (ImageView) this.findViewById(R.id.img_unread);
        accountSecurityView = this.findViewById(R.id.account_security);
        settingView = this.findViewById(R.id.setting);
        orderCameraView = this.findViewById(R.id.order_camera);
        orderRenewView = this.findViewById(R.id.order_renew_manager);

    }

    /**
     * Passes keys handed in through this hook to onKeyDown, so they get the same back-key exit
     * dialog.
     */
    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        this.onKeyDown(keyCode, event);
    }

    /**
     * Uses this activity as the single listener, and onClick tells the rows apart by view id.
     * Every view here must already have been found by initViews.
     */
    @Override
    protected void loadData() {
        avatarImage.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        orderHistoryView.setOnClickListener(this);
        devManagerLayout.setOnClickListener(this);
        inviteFamilyView.setOnClickListener(this);
        myInviteView.setOnClickListener(this);
        myCouponView.setOnClickListener(this);
        accountSecurityView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        orderCameraView.setOnClickListener(this);
        orderRenewView.setOnClickListener(this);
    }

    /**
     * A true argument hides the unread image and false shows it; markForeground passes the stored
     * coupon flag straight in.
     */
    public void setUnreadVisible(boolean isShowRedCircle) {
        unreadImage.setVisibility(isShowRedCircle ? View.GONE : View.VISIBLE);
    }

    /**
     * requestWindowFeature has to run before setContentView, because Android rejects window
     * features once content is set. initViews must come before loadData and updateViewsForUser,
     * since both use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("savedInstanceState", "MoreFragment");
        super.onCreate(savedInstanceState);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_more_fragment);
        globalContext = GlobalContext.getInstance();
        initViews();
        loadData();
        updateViewsForUser();
    }

    /**
     * Dismisses a loading dialog that is still showing, so it is not left attached to the
     * destroyed window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Runs each time the screen is brought forward: it reapplies role visibility, reloads the
     * avatar and reads the coupon flag stored under the user id as a string.
     */
    @Override
    public void markForeground() {
        Logger.debug("ssyMoreFragment", "childResume()");
        updateViewsForUser();
        //刷新头像
        if (avatarImage != null) {
            String avatarUrl = globalContext.getUserEntity().getHeadImage();
            int size = (int) getResources().getDimension(R.dimen.setting_user_avatar_dimen);
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide.with(globalContext)
                        .load(globalContext.getUserEntity().getHeadImage()).override(size, size)
                        .error(R.drawable.avatar_default).into(avatarImage);
            }
        }
        // Reads the flag that the coupon click sets to true for this user id.
        boolean status = PreferenceStore.getInstance().isCouponRed(globalContext.getUserEntity()
                .getUserId() + "");
        setUnreadVisible(status);
        super.markForeground();
    }

    /**
     * Builds a two-field JSON text from the current user's mobile and id, then encrypts it through
     * encodeUrlSafe. Example: mobile m and id 42 give {"userMobile":"m","userid":"42"} before
     * encryption.
     */
    protected String buildEncodedUserParams() {
        UserEntity userInfo = GlobalContext.getInstance().getUserEntity();

        StringBuilder builder = new StringBuilder();
        builder.append("{\"userMobile\":\"");
        builder.append(userInfo.getMobile());
        builder.append("\",\"userid\":\"");
        builder.append(userInfo.getUserId());
        builder.append("\"}");

        final String param = builder.toString();
        Logger.debug("ssy", "param=" + param);
        return encodeUrlSafe(param);
    }

    /**
     * Maps role codes 2, 3 and 4 to the Chinese labels for parent, teacher and administrator. Any
     * other code, including 1, yields an empty string.
     */
    protected String roleName(int userRole) {
        String name = "";
        switch (userRole) {
            case 2:
                name = "家长";
                break;
            case 3:
                name = "教师";
                break;
            case 4:
                name = "管理员";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Builds one intent for the clicked row and starts it at the end; an unmatched id leaves the
     * intent null, so nothing starts. Web rows open WebViewDetailActivity with a URL, a title and
     * IS_NEED_SID set to false, and the user's identity is already appended after "/sid/".
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.user_avatar_iv:
                intent = new Intent();
                intent.setClass(MoreFragment.this, UserInfoActivity.class);
                break;
            case R.id.feedback: //意见反馈
                intent = new Intent();
                intent.putExtra("URL", ServerUrls.suggestUrl + "/sid/" + buildEncodedUserParams());
                intent.putExtra("MIDDLE_TITLE", getString(R.string.feedback));
                intent.putExtra("IS_NEED_SID", false);
                intent.setClass(MoreFragment.this, WebViewDetailActivity.class);
                break;
            case R.id.order_history://订单管理
                intent = new Intent();
                intent.setClass(MoreFragment.this, OrderHistoryActivity.class);
                break;
            case R.id.devmanager://设备管理
                intent = new Intent(MoreFragment.this, DeviceManagerActivity.class);
                break;
            case R.id.invite_family://邀请亲友
                intent = new Intent();
                intent.putExtra("URL", ServerUrls.inviteUrl + "/sid/" + buildEncodedUserParams());
                intent.putExtra("MIDDLE_TITLE", getString(R.string.invite_family));
                intent.putExtra("IS_NEED_SID", false);
                intent.setClass(MoreFragment.this, WebViewDetailActivity.class);
                break;
            case R.id.my_invite://我的邀请
                intent = new Intent();
                intent.putExtra("URL", ServerUrls.myInviteUrl + "/sid/" + buildEncodedUserParams());
                intent.putExtra("MIDDLE_TITLE", getString(R.string.my_invite));
                intent.putExtra("IS_NEED_SID", false);
                intent.setClass(MoreFragment.this, WebViewDetailActivity.class);
                break;
            case R.id.my_coupon:
                intent = new Intent();
                // The coupon page gets its sid from RequestParams, called with two empty
                // arguments, instead of from encodeUrlSafe.
                String param = RequestParams.buildCouponParams("", "");
                intent.putExtra("URL", ServerUrls.myCouponUrl + "/sid/" + param);
                intent.putExtra("MIDDLE_TITLE", getString(R.string.chose_coupon));
                intent.putExtra("IS_NEED_SID", false);
                intent.setClass(MoreFragment.this, WebViewDetailActivity.class);
                // Stores true for this user before the page opens, so the next markForeground
                // hides the unread image.
                PreferenceStore.getInstance().setCouponRedStatus(true, globalContext.getUserEntity().getUserId() + "");
                break;
            case R.id.account_security:
                intent = new Intent();
                intent.setClass(MoreFragment.this, AccountSecurityActivity.class);
                break;
            case R.id.setting:
                intent = new Intent();
                intent.setClass(MoreFragment.this, SettingActivity.class);
                break;
            case R.id.order_camera:
                intent = new Intent();
                intent.setClass(MoreFragment.this, BabyOnlineOrderNewActivity.class);
                break;
            case R.id.order_renew_manager:
                //我的订阅页面
                intent = new Intent();
                // The renewal page also takes its sid from RequestParams rather than from this
                // class's own encoding.
                intent.putExtra("URL", ServerUrls.myAutoRenewUrl + "/sid/" + RequestParams.buildUserParams());
                intent.putExtra("MIDDLE_TITLE", getString(R.string.order_renew_manager));
                intent.putExtra("IS_NEED_SID", false);
                intent.setClass(MoreFragment.this, WebViewDetailActivity.class);
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Returning true consumes the back key, so the activity stays open and a confirmation dialog
     * appears instead; any other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog = DialogHelper.showMessageDialog(MoreFragment.this, false, getString(R.string.ok), getString(R.string.exit_tip),
                    getString(R.string.tip), new LifecycleCallback() {

                        @Override
                        public void onStart() {
                            // When the dialog calls onStart, analytics start first and then finish
                            // closes the screen.
                            startUpAnalytics();
                            MoreFragment.this.finish();
                        }

                        @Override
                        public void onStop() {

                        }
                    });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
