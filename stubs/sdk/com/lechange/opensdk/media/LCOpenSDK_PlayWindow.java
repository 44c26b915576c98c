// Stand-in for the LeChange Open SDK (camera video SDK): the live-video play window. No video is
// fetched or decoded. Playing shows the device and channel in the window and, from the SDK's own
// thread, reports that play began; a play without token or device reports error status 99.
// Touches on the window reach the listener as the SDK's gestures, and a snapshot writes a small
// image of the window.
package com.lechange.opensdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener.Direction;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener.ZoomType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LCOpenSDK_PlayWindow {
    private int index;
    private ViewGroup parent;
    private TextView surface;
    private LCOpenSDK_EventListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread player;
    private volatile boolean playing;
    private boolean audio;
    private String label = "";
    private float scale = 1f;

    public void initPlayWindow(Context context, ViewGroup parent, int index) {
        this.parent = parent;
        this.index = index;
        surface = new TextView(context);
        surface.setBackgroundColor(Color.rgb(32, 32, 32));
        surface.setTextColor(Color.WHITE);
        surface.setGravity(Gravity.CENTER);
        surface.setText("未播放");
        parent.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void uninitPlayWindow() {
        stopRtspReal();
        if (parent != null) {
            parent.removeView(surface);
        }
        parent = null;
    }

    public void setWindowListener(LCOpenSDK_EventListener listener) {
        this.listener = listener;
    }

    public LCOpenSDK_EventListener getWindowListener() {
        return listener;
    }

    public void openTouchListener() {
        final GestureDetector gestures = new GestureDetector(surface.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (listener != null) listener.onControlClick(index, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (listener != null) listener.onWindowDBClick(index, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        Direction direction = Math.abs(dx) > Math.abs(dy)
                                ? (dx > 0 ? Direction.Left : Direction.Right)
                                : (dy > 0 ? Direction.Up : Direction.Down);
                        if (listener != null) listener.onSlipping(index, direction, e2.getX(), e2.getY(), -dx, -dy);
                        return true;
                    }
                });
        final ScaleGestureDetector zoom = new ScaleGestureDetector(surface.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (listener != null) listener.onZooming(index, detector.getScaleFactor());
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        if (listener != null) listener.onZoomEnd(index, scale > 1f ? ZoomType.ZOOM_IN : ZoomType.ZOOM_OUT);
                    }
                });
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                zoom.onTouchEvent(event);
                gestures.onTouchEvent(event);
                return true;
            }
        });
    }

    /** streamType 0 is the main (HD) stream, 1 the sub stream. */
    public int playRtspReal(final String token, final String deviceId, String encryptKey,
                            final int channelId, final int streamType) {
        // encryptKey is never read in this stub, while the SDK uses it to decrypt an encrypted
        // device stream; no connection is made and 0 is returned whatever the arguments.
        stopRtspReal();
        final LCOpenSDK_EventListener target = listener;
        final boolean valid = token != null && token.length() > 0 && deviceId != null && deviceId.length() > 0;
        label = deviceId + " 通道" + channelId + (streamType == 0 ? " 高清" : " 标清");
        show(valid ? "正在连接 " + label : "无法播放");
        Thread thread = new Thread("LCOpenSDK-play") {
            @Override
            public void run() {
                if (player != this || target == null) {
                    return;
                }
                if (!valid) {
                    target.onPlayerResult(index, "-1", 99);
                    return;
                }
                playing = true;
                show("直播中 " + label);
                target.onPlayBegan(index);
            }
        };
        player = thread;
        thread.start();
        return 0;
    }

    public int stopRtspReal() {
        boolean wasPlaying = player != null;
        player = null;
        playing = false;
        audio = false;
        if (wasPlaying) {
            show("已停止");
        }
        return 0;
    }

    /**
     * Only a flag is set here and no sound is played, unlike the SDK, which plays the stream's
     * audio.
     */
    public int playAudio() {
        if (!playing) {
            return -1;
        }
        audio = true;
        return 1;
    }

    public int stopAudio() {
        if (!audio) {
            return -1;
        }
        audio = false;
        return 1;
    }

    /** Writes a small JPEG of the window to path; 1 on success. */
    public int snapShot(String path) {
        if (!playing) {
            return -1;
        }
        // A plain dark 160x90 picture with the label text is drawn in place of the current video
        // frame that the SDK would capture.
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(32, 32, 32));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(12);
        canvas.drawText(label, 4, 48, paint);
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) ? 1 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void doScale(float factor) {
        scale = Math.max(1f, Math.min(4f, scale * factor));
        if (surface != null) {
            surface.setScaleX(scale);
            surface.setScaleY(scale);
        }
    }

    public void doTranslate(float x, float y) {
        if (surface != null) {
            surface.setTranslationX(surface.getTranslationX() + x);
            surface.setTranslationY(surface.getTranslationY() + y);
        }
    }

    private void show(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (surface != null) {
                    surface.setText(text);
                }
            }
        });
    }
}
