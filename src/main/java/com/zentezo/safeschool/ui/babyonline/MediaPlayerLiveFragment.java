/*
 * Shows the live RTSP stream of one camera inside a pager page. The host calls setCameraInfo
 * before the page is shown. onCreateView sizes the video area, initPlayer binds the SDK play
 * window to the inflated layout and attaches the event listener, and playStream then requests the
 * stream with the stored token. The inner listener reports back through the shared flags playing
 * and audioStarted, which stopPlayer reads together with streamRequested to decide what to stop,
 * and it appends raw stream bytes to a file. Playback stops in onPause and the play window is
 * released in onDestroyView.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.BabyOnlineCameraInfo;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.dialog.LoadingDialog;
import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays the live stream of one camera as a page of the camera pager.
 */
public class MediaPlayerLiveFragment extends Fragment {


    /**
     * Set only by onPlayBegan and cleared by stopPlayer; together with streamRequested it decides
     * whether stopRtspReal is called.
     */
    private boolean playing;
    private boolean streamRequested;
    /**
     * Guards onDestroyView so uninitPlayWindow runs only after initPlayer has bound the window,
     * and only once per binding.
     */
    private boolean windowInitialized;
    protected LCOpenSDK_EventListener playerListener;
    public LoadingDialog loadingDialog;

    private int columnCount = 1;

    /**
     * Supplies the video URL and channel id that playStream passes to the SDK, so setCameraInfo
     * must run before any playStream call.
     */
    private BabyOnlineCameraInfo camera;

    private View rootView;
    private View streamModeBar;
    private View zoomInLayout;

    private View liveWindow;
    private ImageView expandIcon;
    /**
     * Created with the fragment object and kept across activity recreation by setRetainInstance;
     * initPlayer binds it to the live_window_content container and onDestroyView unbinds it.
     */
    protected LCOpenSDK_PlayWindow playWindow = new LCOpenSDK_PlayWindow();

    /**
     * Created when the fragment object is built, so posted Runnables run on that thread's looper;
     * the listener posts through it instead of acting inside the SDK callback.
     */
    protected Handler handler = new Handler();
    private boolean audioStarted = false;

    /**
     * Measured once in initViews, in the orientation current at view creation;
     * onConfigurationChanged reuses these numbers instead of measuring again.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private String accessToken;

    private int  orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Stream index that onResume passes to playStream.
     */
    private int streamType = 1;

    /**
     * Reuses an existing dialog; hideLoading nulls the field, so the first call after a hide
     * builds a new dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "");
        }
        loadingDialog.setMessage("");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog exists, so the listener may call it after onPlayBegan has
     * already hidden the dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }


    /**
     * Must run after onCreateView because it looks up the container in rootView. Each call binds
     * the play window again and replaces the listener; both onResume and the host's page change
     * call it.
     */
    public void initPlayer() {
        LCOpenSDK_Api.setHost("openapi.lechange.cn:443");
        playWindow.initPlayWindow(getActivity(), (ViewGroup) rootView.findViewById(R.id.live_window_content), 0);
        windowInitialized = true;
        playerListener = new FragmentPlayerListener();
        playWindow.setWindowListener(playerListener);
        playWindow.openTouchListener();

    }

    /**
     * Stops any earlier stream and audio before requesting the new one, and deletes the recording
     * file so onStreamCallback starts a new one. streamRequested is set right after the request,
     * so a pause before onPlayBegan still stops it.
     */
    public void playStream( int stream) {
        showLoading();
        stopPlayer();
        new File(getActivity().getFilesDir(), "streamCallback.ts").delete();
        playWindow.playRtspReal(accessToken, camera.getVideoUrl(), camera.getVideoUrl(), camera.channelId, stream);
        streamRequested = true;
    }


    /**
     * The host calls this before the page is shown; a null accessToken makes onResume skip
     * playback.
     */
    public void setCameraInfo(BabyOnlineCameraInfo camera,String accessToken){
        this.camera = camera;
        this.accessToken = accessToken;
    }

    private boolean viewCreated = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MediaPlayerLiveFragment() {
    }

    /**
     * Sizes the live window to the full screen width with a 16:9 height; a 1080-pixel-wide screen
     * gives 1080 × 9 / 16 = 9720 / 16, truncated to 607 pixels.
     */
    protected void initViews() {
        streamModeBar = rootView.findViewById(R.id.stream_mode_switch_bar);
        liveWindow = rootView.findViewById(R.id.live_window);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        liveWindow.getLayoutParams().width = screenWidth;
        liveWindow.getLayoutParams().height = screenWidth * 9 / 16;
        zoomInLayout = rootView.findViewById(R.id.zoom_in_ll);
        expandIcon = (ImageView) rootView.findViewById(R.id.expand_view_iv);
        expandIcon.setBackgroundResource(R.drawable.view_expand_icon);
    }

    /**
     * The zoom control toggles between portrait and sensor landscape; any requested orientation
     * other than portrait, including unspecified, switches back to portrait.
     */
    protected void initListeners() {
        zoomInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * playing only becomes true in onPlayBegan, so a stream requested but not yet begun is tracked
     * separately and stopped by this call as well.
     */
    public void stopPlayer() {
        // Audio is stopped first, and only when the listener recorded that it was started.
        if (audioStarted) {
            stopAudio();
            audioStarted = false;
        }

        if (playing || streamRequested) {
            playWindow.stopRtspReal();
        }
        playing = false;
        streamRequested = false;
    }

    /**
     * Both audio methods report success only when the SDK call returns 1; callers in this class
     * ignore the result.
     */
    public boolean startAudio() {
        return playWindow.playAudio() == 1;
    }

    public boolean stopAudio() {
        return playWindow.stopAudio() == 1;
    }
    /**
     * Landscape is chosen when the new configuration is landscape or the activity requested plain
     * landscape; the window then takes screenHeight by screenWidth, swapping the portrait
     * measurements, e.g. 1920 × 1080 when measured on a 1080 × 1920 portrait screen, and the icon
     * changes to zoom out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        int o = getActivity().getRequestedOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            Logger.info("SSYSSY","onConfigurationChanged-----LANDSCAPE");
            expandIcon.setBackgroundResource(R.drawable.view_zoom_out_icon);
            liveWindow.getLayoutParams().width = screenHeight;
            liveWindow.getLayoutParams().height = screenWidth;
        } else {
            Logger.info("SSYSSY","onConfigurationChanged-----PORTRAIT");
            expandIcon.setBackgroundResource(R.drawable.view_expand_icon);
            liveWindow.getLayoutParams().width = screenWidth;
            liveWindow.getLayoutParams().height = screenWidth * 9 / 16;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate");
        /**
         * call setRetainInstance(true);after fragment is created (on the very
         * first creation or re- creation) so that the fragment is not
         * destroyed and re-created but just placed in a new activity.
         */
        setRetainInstance(true);
        // Arguments are optional; without them columnCount keeps its default of 1.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    /**
     * Inflates the page, sizes it and wires the zoom control; the player itself is bound later by
     * initPlayer, which needs rootView from here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("onCreateView");
        rootView = inflater.inflate(R.layout.media_player_live, container, false);
        initViews();
        initListeners();
        viewCreated = true;
        return rootView;
    }


    @Override
    public void onDestroy() {
        Logger.info("onDestroy");
        super.onDestroy();
    }

    /**
     * Releases the play window bound by initPlayer; windowInitialized stops a second call, or a
     * fragment that never bound the window, from calling uninitPlayWindow.
     */
    @Override
    public void onDestroyView() {
        Logger.info("onDestroyView");
        super.onDestroyView();
        if (windowInitialized) {
            playWindow.uninitPlayWindow();
            windowInitialized = false;
        }
    }


    /**
     * Stops stream and audio whenever the page leaves the foreground; onResume starts again only
     * for the visible page.
     */
    @Override
    public void onPause() {
        Logger.info("onPause");
        super.onPause();
        stopPlayer();
    }

    /**
     * Only the page marked visible plays, so neighbouring pages the pager keeps alive stay idle.
     * initPlayer runs before playStream because playStream needs the bound window.
     */
    @Override
    public void onResume() {
        Logger.info("onResume");
        super.onResume();
        Logger.info("isVisibleToUser:" + visibleToUser);
        if (visibleToUser) {
            initPlayer();
            if (accessToken != null) {
                playStream(streamType);
            }
        }
    }

    @Override
    public void onStop() {
        Logger.info("onStop");
        super.onStop();
    }

    /**
     * Last value given to setUserVisibleHint; onResume reads it to decide whether to play.
     */
    public boolean visibleToUser;

    /**
     * Only records the hint; starting playback is left to onResume and the host's page listener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("setUserVisibleHint" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }

    /**
     * Receives the SDK events for this page's play window and updates the shared playback flags;
     * stopping after a result is posted through handler.
     */
    class FragmentPlayerListener extends LCOpenSDK_EventListener {

        /**
         * Marks the stream as begun and hides the loading dialog that playStream showed.
         */
        @Override
        public void onPlayBegan(int playId) {
            hideLoading();
            playing = true;
        }

        /**
         * Code 99 shows a play error, hides the dialog and stops. Any other code starts audio and
         * marks it started, and for types "0", "1", "3" and "7" it also hides the dialog and stops
         * the stream; other types leave the stream running.
         */
        @Override
        public void onPlayerResult(int playId, String type, int code) {
            switch (code) {
                case 99:
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), R.string.video_play_error, Toast.LENGTH_SHORT).show();
                                hideLoading();
                                stopPlayer();
                            }
                        });
                    }
                    break;

                default:
                    startAudio();
                    audioStarted = true;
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
         * A double tap toggles the stream mode bar between visible and gone; a bar that is
         * invisible stays unchanged.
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
         * Returns true to accept the slip gesture; the slip and zoom callbacks below take no
         * action.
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

        /**
         * Each chunk is appended to streamCallback.ts in the app files directory, which playStream
         * deletes before each new stream. The whole data array is written and length is only
         * logged; the file is opened and closed for every chunk, and any error is only printed.
         */
        @Override
        public void onStreamCallback(int winid, byte[] data, int length) {
            Logger.debug("XXT", "LCOpenSDK_EventListener::onStreamCallback-size : " + length);

            // 此回调开始将返回码流数据

            // 接收码流数据即时录像，保存格式为ts封装格式

            try {
                String path = getActivity().getFilesDir().getPath();
                path = path + "/streamCallback.ts";
                FileOutputStream fos = new FileOutputStream(path, true);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
