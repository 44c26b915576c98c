/*
 * Plays the device's default notification sound once through a static MediaPlayer that releases
 * itself when playback completes.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.zentezo.safeschool.utils.Logger;

public class RingtonePlayer {
    // 播放的零碎对音频
    private static MediaPlayer mediaPlayer = null;

    /**
     * 播放通知到达对音效
     */
    public static void playRingtone(Context mContext) {
        // A null context skips playback without any error.
        if (mContext != null) {
            try {
                Logger.logInfoWithTag("IMDCC", "play ringtone");
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // prepare is synchronous and has to finish before start. Any failure in setup or
                // playback falls into the catch and is only printed.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Release goes through the static field, which is then cleared so no
                        // released player stays referenced.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                });
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
