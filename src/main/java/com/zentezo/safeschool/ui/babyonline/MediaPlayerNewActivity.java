/*
 * Hosts a pager of live-camera pages, one MediaPlayerLiveFragment per camera from the "cameraList"
 * intent extra, opening at the "position" extra. onCreate reads the extras, then runs initViews,
 * loadData and setUpCameraPages in that order, since the page listener and the adapter need the
 * pager that initViews finds. When the selected page changes, the listener stops the old page's
 * player and starts the new one. Rotation toggles fullscreen and the top bar.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.BabyOnlinePagerAdapter;
import com.zentezo.safeschool.model.BabyOnlineCameraInfo;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.TopBarView;
import com.lechange.opensdk.api.LCOpenSDK_Api;

import java.util.ArrayList;

public class MediaPlayerNewActivity extends BaseActivity {

    private TopBarView topBar;

    private ViewPager viewPager;
    private String accessToken;
    private BabyOnlinePagerAdapter adapter;
    /**
     * Replaced in onCreate by the list from the intent; its indexes line up with fragments and
     * with pager positions.
     */
    private ArrayList<BabyOnlineCameraInfo> cameras = new ArrayList<>();
    private ArrayList<MediaPlayerLiveFragment> fragments = new ArrayList<>();

    /**
     * Index of the page that is playing; onPageSelected compares against it, so selecting the same
     * page again does nothing.
     */
    private int currentPosition = 0;

    private int pendingPosition = 0;

    private int  orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * 为每个摄像头创建一个直播页面并装入 ViewPager
     */
    private void setUpCameraPages() {
        // The token is read once and shared by every page; a null token makes each page skip
        // playback in its onResume.
        accessToken = PreferenceStore.getInstance().getCameraToken();
        for (int i = 0; i < cameras.size(); i++) {
            MediaPlayerLiveFragment fragment = new MediaPlayerLiveFragment();
            fragment.setCameraInfo( cameras.get(i), accessToken);
            fragments.add(fragment);
        }
        adapter = new BabyOnlinePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Opens at the page from the intent; onPageSelected starts playback only when a selection
        // differs from currentPosition.
        viewPager.setCurrentItem(currentPosition);
    }

    private void exitFullscreen() {
        // This is the exact reverse of enterFullscreen. requestLayout makes the window
        // apply the flag change at once.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().requestLayout();
    }

    private void enterFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().requestLayout();
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.getTitle().setText(R.string.baby_online_title);

        viewPager = (ViewPager) findViewById(R.id.media_viewpager);
    }

    @Override
    protected void loadData() {
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                    // Order matters: the old page stops first, then the new page binds its play
                    // window before playStream. Stream 1 is always requested here, not the page's
                    // own streamType.
                    if (currentPosition != position) {
                        fragments.get(currentPosition).stopPlayer();
                        fragments.get(position).initPlayer();
                        fragments.get(position).playStream( 1);
                        currentPosition = position;
                    }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        int o = getRequestedOrientation();
        // Landscape is detected from the new configuration or from a plain-landscape request; it
        // goes fullscreen and hides the top bar, and portrait restores both.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            Logger.info("SSYSSY","onConfigurationChanged-----LANDSCAPE");
            enterFullscreen();
            topBar.setVisibility(View.GONE);
        } else {
            Logger.info("SSYSSY","onConfigurationChanged-----PORTRAIT");
            exitFullscreen();
            topBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_media_player_new);
        // 软键盘不弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The SDK host is set here and again by each page's initPlayer.
        LCOpenSDK_Api.setHost("openapi.lechange.cn:443");

        Intent intent = getIntent();
        // Must be set before setUpCameraPages, which builds one page per entry.
        cameras =(ArrayList<BabyOnlineCameraInfo>) intent.getSerializableExtra("cameraList");
        currentPosition = intent.getIntExtra("position", 0);
        initViews();
        loadData();
        setUpCameraPages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
