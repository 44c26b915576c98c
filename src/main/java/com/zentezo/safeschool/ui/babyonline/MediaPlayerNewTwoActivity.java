/*
 * Plays one camera at a time from the "cameraList" intent extra in a single SDK play window,
 * starting with the camera at the "position" extra. onCreate runs initViews, loadData and
 * initPlayer in order; initPlayer binds the window, reads the token and, after a Wi-Fi check,
 * calls playStream. Radio buttons switch between stream indexes 1 and 0, a wide horizontal swipe
 * moves to the next or previous camera with wrap-around, and rotation toggles fullscreen and
 * resizes the video area. The event listener and stopPlayer share the playing and audioStarted
 * flags, and onPause and onResume use playing to stop and restart the stream.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.BabyOnlineCameraInfo;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.TopBarView;
import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MediaPlayerNewTwoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by onPlayBegan and cleared by stopPlayer; onPause copies it into resumePlayback.
     */
    private boolean playing;
    protected LCOpenSDK_EventListener playerListener;
    private TopBarView topBar;
    private View streamModeBar;
    private View zoomInLayout;

    private View liveWindow;
    private ImageView expandIcon;
    /**
     * Bound to live_window_content in initPlayer; every camera switch reuses this one window.
     */
    protected LCOpenSDK_PlayWindow playWindow = new LCOpenSDK_PlayWindow();
    private RadioButton subStreamButton;
    private RadioButton mainStreamButton;
    private int currentStream = 1;

    protected Handler handler = new Handler();
    private boolean audioStarted = false;
    /**
     * True only between onPause and the next onResume, and only when a stream had begun before the
     * pause.
     */
    private boolean resumePlayback = false;

    /**
     * Measured once in initViews; the 16:9 sizing, the landscape swap and the swipe threshold all
     * use these values.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int  orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Stream index used by every playStream call here: 1 at start and from the sub button, 0 from
     * the main button.
     */
    private int streamIndex = 1;
    private String accessToken;

    private ArrayList<BabyOnlineCameraInfo> cameras = new ArrayList<>();
    /**
     * Index into cameras of the camera shown; taken from the intent and changed with wrap-around
     * in onTouchEvent.
     */
    private int cameraIndex = 0;

    /**
     * Needs initViews first for the container. The token is read after the window is bound and
     * before checkNetworkAndPlay, because playStream does nothing without it.
     */
    private void initPlayer() {

        playWindow.initPlayWindow(this, (ViewGroup) findViewById(R.id.live_window_content), 0);
        playerListener = new MediaPlayerEventListener();
        playWindow.setWindowListener(playerListener);
        playWindow.openTouchListener();

        accessToken = PreferenceStore.getInstance().getCameraToken();

        checkNetworkAndPlay();
    }

    private void exitFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().requestLayout();
    }

    private void enterFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().requestLayout();
    }


    /**
     * Compared with the string DeviceUtils.getNetworkType returns; any other value, including
     * null, counts as not Wi-Fi.
     */
    private final static String NETWORK_TYPE_WIFI = "wifi";

    /**
     * On Wi-Fi the stream starts at once. Otherwise a dialog asks first: continuing plays the
     * current stream index, cancelling finishes the activity without playing.
     */
    private void checkNetworkAndPlay() {


        if (!NETWORK_TYPE_WIFI.equals(DeviceUtils.getNetworkType(this))) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(getString(R.string.gps_play_info))
                    .setPositiveButton(R.string.gps_play_goon, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            playStream(streamIndex);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        } else {
            playStream(streamIndex);
        }
    }


    @Override
    protected void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.getTitle().setText(R.string.baby_online_title);

        streamModeBar = findViewById(R.id.stream_mode_switch_bar);

        liveWindow = findViewById(R.id.live_window);

        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;

        liveWindow.getLayoutParams().width = displayWidth;
        liveWindow.getLayoutParams().height = displayWidth * 9 / 16;

        zoomInLayout = findViewById(R.id.zoom_in_ll);
        expandIcon = (ImageView) findViewById(R.id.expand_view_iv);
        expandIcon.setBackgroundResource(R.drawable.view_expand_icon);
        subStreamButton = (RadioButton) findViewById(R.id.stream_sub_btn);
        mainStreamButton = (RadioButton) findViewById(R.id.stream_main_btn);
    }

    @Override
    protected void loadData() {
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        zoomInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Portrait switches to sensor landscape; any other requested orientation,
                // including unspecified, returns to portrait.
                if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        subStreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The index changes only when it differs, so tapping the selected button does
                    // nothing; playStream then restarts the same camera on the new stream.
                    if (streamIndex != 1) {
                        showLoading("正在切换");
                        streamIndex = 1;
                        playStream(streamIndex);
                    }
                } catch (Exception e) {
                    Logger.error("SSYSSY", e.toString());
                    e.printStackTrace();
                }
            }
        });

        // Same pattern as the sub button, selecting stream index 0.
        mainStreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (streamIndex != 0) {
                        showLoading("正在切换");
                        streamIndex = 0;
                        playStream( streamIndex);
                    }
                } catch (Exception e) {
                    Logger.error("SSYSSY", e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * stopPlayer ends audio and the current RTSP stream before the new one starts.
     * cameraIndex must be a valid index into cameras. The video URL is passed for both URL
     * arguments.
     */
    public void playStream( int stream) {
        // A null token skips everything, including the loading dialog and stopping the current
        // stream.
        if (accessToken != null) {
            showLoading(getString(R.string.loading_data));
            stopPlayer();
            new File(getFilesDir(), "streamCallback.ts").delete();
            playWindow.playRtspReal(accessToken, cameras.get(cameraIndex).getVideoUrl(), cameras.get(cameraIndex).getVideoUrl(), cameras.get(cameraIndex).channelId,stream);
        }
    }
    @Override
    public void onClick(View v) {

    }
    /**
     * Uses the sizes from initViews: landscape gives displayHeight by displayWidth, e.g. 1920 ×
     * 1080 when measured on a 1080 × 1920 portrait screen, together with fullscreen, a hidden top
     * bar and the zoom-out icon; portrait restores the full-width 16:9 box.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        int o = getRequestedOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            Logger.info("SSYSSY","onConfigurationChanged-----LANDSCAPE");
            expandIcon.setBackgroundResource(R.drawable.view_zoom_out_icon);
            enterFullscreen();
            topBar.setVisibility(View.GONE);
            liveWindow.getLayoutParams().width = displayHeight;
            liveWindow.getLayoutParams().height = displayWidth;
        } else {
            Logger.info("SSYSSY","onConfigurationChanged-----PORTRAIT");
            expandIcon.setBackgroundResource(R.drawable.view_expand_icon);
            exitFullscreen();
            topBar.setVisibility(View.VISIBLE);
            liveWindow.getLayoutParams().width = displayWidth;
            liveWindow.getLayoutParams().height = displayWidth * 9 / 16;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_media_player_new_two);
        // 软键盘不弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LCOpenSDK_Api.setHost("openapi.lechange.cn:443");
        Intent intent = getIntent();
        cameras =(ArrayList<BabyOnlineCameraInfo>) intent.getSerializableExtra("cameraList");
        // Used directly as an index into cameras, so it must lie within the list.
        cameraIndex = intent.getIntExtra("position", 0);

        initViews();
        loadData();
        initPlayer();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The stream is stopped here, and onResume restarts it if it was playing.
        resumePlayback = playing;
        stopPlayer();
    }

    /**
     * Restarts only when a stream had begun before the pause, using the current camera and stream
     * index; the Wi-Fi check is not repeated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resumePlayback) {
            resumePlayback = false;
            playStream(streamIndex);
        }
    }

    /**
     * Event listener for the play window; results that stop the stream are posted through handler,
     * which the activity created when it was constructed.
     */
    class MediaPlayerEventListener extends LCOpenSDK_EventListener {

        /**
         * Hides the loading dialog that playStream showed and marks playback as begun, which
         * onPause later reads.
         */
        @Override
        public void onPlayBegan(int playId) {
            hideLoading();
            playing = true;
        }

        @Override
        public void onPlayerResult(int playId, String type, int code) {
            // Code 99 only stops the stream. Any other code first goes through
            // startAudio and then stops the stream for types "0", "1", "3" and "7".
            switch (code) {
                case 99:
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                stopPlayer();
                            }
                        });
                    }
                    break;

                default:
                    // startAudio sits on the left of ||, so it runs on every such result; the flag
                    // becomes true only when the call returns 1, and once true it stays true until
                    // stopPlayer.
                    audioStarted = startAudio() || audioStarted;
                    if (type.equals("0") || type.equals("1") || type.equals("3") || type.equals("7")) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    stopPlayer();

                                }
                            });
                        }
                    }
                    break;
            }
        }

        @Override
        public void onWindowLongPressBegin(int winid, Direction starttriangle, float x, float y) {
        }

        /**
         * A double tap toggles the stream mode bar between visible and gone; an invisible bar
         * stays unchanged.
         */
        @Override
        public void onWindowDBClick(int winid, float x, float y) {
            switch (streamModeBar.getVisibility()) {
                case View.VISIBLE:
                    streamModeBar.setVisibility(View.GONE);
                    break;
                case View.GONE:
                    streamModeBar.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onWindowLongPressEnd(int winid) {
        }

        /**
         * Accepts the slip gesture; the slip and zoom callbacks do nothing.
         */
        @Override
        public boolean onSlipBegin(int winid, Direction starttriangle, float x, float y) {
            return true;
        }

        @Override
        public void onSlipping(int winid, Direction starttriangle, float slipdistance, float x, float y, float z) {
        }

        @Override
        public void onSlipEnd(int winid, Direction starttriangle, float x, float y) {
        }

        @Override
        public void onZooming(int winid, float scale) {
        }

        @Override
        public void onZoomEnd(int winid, ZoomType zoomState) {
        }

        @Override
        public void onStreamCallback(int winid, byte[] data, int length) {
            Logger.debug("XXT", "LCOpenSDK_EventListener::onStreamCallback-size : " + length);

            // 此回调开始将返回码流数据

            // 接收码流数据即时录像，保存格式为ts封装格式

            try {
                // Each chunk is appended to streamCallback.ts in the app files directory, which
                // playStream deletes first. The file is opened and closed per chunk. Write errors
                // are only printed.
                String path = getFilesDir().getPath();
                path = path + "/streamCallback.ts";
                FileOutputStream fos = new FileOutputStream(path, true);
                try {
                    // Writes the whole data array; length is only logged above.
                    fos.write(data);
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the pager page, this calls stopRtspReal even when nothing is playing; audio is
     * stopped first, and only when recorded as started.
     */
    public void stopPlayer() {
        if (audioStarted) {
            stopAudio();
            audioStarted = false;
        }

        playWindow.stopRtspReal();
        playing = false;
    }

    /**
     * Both audio methods report success only when the SDK returns 1.
     */
    public  boolean  startAudio() {
        return playWindow.playAudio() == 1;
    }

    public  boolean stopAudio() {
        return playWindow.stopAudio() == 1;
    }

    /**
     * Swipe tracking for onTouchEvent: downTouchX holds the press point and lastTouchX the latest
     * position.
     */
    float lastTouchX = 0;
    float downTouchX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                //手指点下屏幕时记录下初始位置
                downTouchX = event.getX();
                lastTouchX = downTouchX;
                break;
            case MotionEvent.ACTION_MOVE:
                //手指在屏幕移动时记录当前位置
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A swipe counts only beyond a quarter of the measured width. On a 1080-pixel
                // screen the limit is 270, so releasing 300 pixels left of the press (offSetX =
                // -300) moves to the next camera, wrapping from the last to index 0; a right swipe
                // moves back, wrapping from 0 to the last. A tap gives 0 and changes nothing.
                int offSetX = (int) (lastTouchX - downTouchX);
                if (Math.abs(offSetX) > displayWidth / 4) {
                    if (offSetX < 0) { //左滑
                        if (cameraIndex == cameras.size() - 1) {
                            cameraIndex = 0;
                        } else {
                            cameraIndex++;
                        }
                    } else {
                        if (cameraIndex == 0) {
                            cameraIndex = cameras.size() - 1;
                        } else {
                            cameraIndex--;
                        }
                    }
                    // Restarts playback on the new camera with the current stream index, without
                    // the Wi-Fi check.
                    playStream(streamIndex);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
