/*
 * Drives one AudioPlayer at a time and reports start, stop and error to a PlaybackListener,
 * tagging each report with the caller's request id. play stops any current playback first. Asking
 * for the Uri that is already playing only stops it, so repeated calls toggle. The player's
 * readiness and completion come back here and become onStart2 and, after release, onStop2.
 */
package com.zentezo.safeschool.helper.audio;

import android.media.MediaPlayer;
import android.net.Uri;

import com.zentezo.safeschool.utils.Logger;

public class PlaybackController implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

	private Uri audioUri = null;
	private int requestId = -1;
	private AudioPlayer audioPlayer = null;
	private PlaybackListener callback = null;

	public PlaybackController(PlaybackListener callback) {
		this.callback = callback;
	}

	public void stopPlayback() {
		try {
			if (audioPlayer != null) {
				audioPlayer.stopAndRelease();
			}

			if (callback != null) {
				callback.onStop2(requestId);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			// Error code 2 marks playback failures; code 1 marks a missing path.
			callback.onError(2, "播放异常", requestId);
		} finally {
			// Cleared whether or not release succeeded, so the next play always builds a fresh
			// player.
			audioPlayer = null;
		}
	}

	public void play(Uri uri, int requestId) {
		try {
			if (uri == null) {
				callback.onError(1,
						"输入文件地址为空", requestId);

				return;
			}

			if (audioPlayer != null) {
				Logger.log(Logger.TAG, "mAudioPlayer != null");
				stopPlayback();

				// Same Uri as the one last played: stopping was the whole request.
				if (uri.equals(audioUri)) {
					return;
				}
			}
			if (audioPlayer == null) {
				audioPlayer = new AudioPlayer();
			}

			audioUri = uri;

			// Stored before play so onPrepared and later stop reports carry this request's id.
			this.requestId = requestId;
			audioPlayer.setOnCompletionListener(this);
			audioPlayer.setOnPreparedListener(this);
			audioPlayer.play(uri);
		} catch (Exception exception) {
			callback.onError(2, "播放异常", this.requestId);
		}
	}

	public void play(String filePath, int requestId) {
		if (filePath == null) {
			callback.onError(1, "输入文件地址为空",
					requestId);

			return;
		}
		play(Uri.parse(filePath), requestId);
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		Logger.log(Logger.TAG, "onCompletion");
		stopPlayback();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		callback.onStart2(requestId);
	}

	public interface PlaybackListener {
		void onStart2(int requestId);

		void onStop2(int requestId);

		void onError(int code, String msg, int requestId);
	}
}
