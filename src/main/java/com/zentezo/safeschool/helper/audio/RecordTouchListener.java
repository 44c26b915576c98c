/*
 * Turns a press-and-hold on a view into a voice recording. Pressing starts a VoiceRecorder writing
 * a timestamped .3gp file in the audio directory. Releasing stops it and hands the file path and
 * whole-second duration to a RecordCallback. While recording, a Handler polls the peak amplitude
 * every 100 ms, reports it as a level capped at maxLevel, and stops the recording at 60 seconds. A
 * non-null recorder field marks a recording in progress and is shared by the start, stop, cancel
 * and poll paths.
 */
package com.zentezo.safeschool.helper.audio;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.StorageUtils;

import java.io.File;

public class RecordTouchListener implements View.OnTouchListener {

	/**
	 * Upper bound for reported levels; 16 unless the two-argument constructor supplies another
	 * value.
	 */
	private int maxLevel = 16;
	private VoiceRecorder recorder = null;
	private RecordCallback callback = null;

	private long startTime = 0;
	private long stopTime = 0;
	/**
	 * Its messages drive AmplitudePoller, and it binds to the looper of the thread that creates
	 * this listener.
	 */
	private Handler handler = new Handler(new AmplitudePoller());

	public RecordTouchListener(int maxLevel, RecordCallback callback) {
		this.maxLevel = maxLevel;
		this.callback = callback;
	}

	public RecordTouchListener(RecordCallback callback) {
		this(16, callback);
	}

	/**
	 * Maps peak amplitude to a level through its base-10 log, with steeper factors in higher
	 * bands. For example, 9 gives log 0.95, times 0.6 is 0. 500 gives 2.70, times 2.0 is 5. 20000
	 * gives 4.30, times 3.8 is 16. From 100000 up the log is at least 5.0, no band matches, and
	 * the level stays 1.
	 */
	private int amplitudeToLevel(int amplitude) {
		if (amplitude <= 0) {
			return 0;
		}
		double amp = Math.log10(amplitude);

		int level = 1;
		if (amp < 2.0) {
			level = (int) (0.6 * amp);
		} else if (amp >= 2.0 && amp < 2.5) {
			level = (int) (1 * amp);
		} else if (amp >= 2.5 && amp < 3.0) {
			level = (int) (2.0 * amp);
		} else if (amp >= 3.0 && amp < 4.0) {
			level = (int) (3.0 * amp);
		} else if (amp >= 4.0 && amp < 5.0) {
			level = (int) (3.8 * amp);
		}

		level = level > (maxLevel) ? maxLevel : level;

		return level;
	}

	public interface RecordCallback {
		void onRecordStart();

		void onLevelChanged(int level);

		void onRecordFinished(String voiceFile, int duration);
	}

	class AmplitudePoller implements Handler.Callback {
		@Override
		public boolean handleMessage(Message message) {
			if (recorder != null) {
				int amplitude = recorder.getMaxAmplitude();
				int level = amplitudeToLevel(amplitude);

				if (callback != null) {
					callback.onLevelChanged(level);
				}
				if (System.currentTimeMillis() - startTime >= 50000) {
					// seconds left before the recording is stopped
					long timeRemain = 60 - (System.currentTimeMillis() - startTime) / 1000;
				}

				// At 60 seconds the poller stops the recording itself and reports it as on
				// release. Otherwise it polls again in 100 ms. The chain ends once recorder is
				// null.
				if (System.currentTimeMillis() - startTime >= 60000) {

					stopRecording();
				} else {
					handler.sendEmptyMessageDelayed(0, 100);
				}
			}

			return true;
		}
	}

	public void startRecording() {
		Logger.log(Logger.TAG, "startAudioRecord");

		// A second press while recording is ignored.
		if (recorder != null) {
			Logger.log(Logger.TAG, "audio record is doing, return.");
			return;
		}

		if (callback != null) {
			// Fires before the recorder is created, so it is delivered even if starting then
			// fails.
			callback.onRecordStart();
		}

		String recordFileName = StorageUtils.getAudioDir() + File.separator + System.currentTimeMillis() + ".3gp";
		recorder = new VoiceRecorder(recordFileName);

		startTime = System.currentTimeMillis();
		recorder.startRecording();
		// State 1 is set only after prepare and start succeed; any other state means
		// startRecording caught an error.
		if (recorder.getState() != 1) {
			Logger.log(Logger.TAG, "audio record start failed.");
			recorder.release();
			recorder = null;
			return;
		}
		// First poll after 10 ms; later ones follow every 100 ms.
		handler.sendEmptyMessageDelayed(0, 10);
	}

	public void stopRecording() {
		Logger.log(Logger.TAG, "stopAudioRecord");
		String recordFilePath = null;
		if (recorder != null && recorder.getState() == 1) {
			Logger.log(Logger.TAG, "stop & release recorder.");
			stopTime = System.currentTimeMillis();

			recorder.stopRecording();
			recordFilePath = recorder.getFilePath();
			// A missing file is dropped only when at least one second elapsed.
			if (recordFilePath != null && !new File(recordFilePath).exists() && stopTime - startTime >= 1000) {
				recordFilePath = null;
			}
			recorder = null;
		}

		// Reached even when no recording was active; the duration then uses whatever start and
		// stop times were last stored.
		if (callback != null) {
			// Integer division truncates: 4700 ms elapsed gives a duration of 4.
			int duration = (int) ((stopTime - startTime) / 1000);
			
			callback.onRecordFinished(recordFilePath, duration);
		}

	}
	
	/**
	 * Stops and drops the recorder without calling the callback, so no result is reported.
	 */
	public void cancelRecording() {
		Logger.log(Logger.TAG, "stopAudioRecord");
		
		if (recorder != null && recorder.getState() == 1) {
			Logger.log(Logger.TAG, "stop & release recorder.");
			stopTime = System.currentTimeMillis();

			recorder.stopRecording();
			recorder = null;
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startRecording();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			stopRecording();
		}
		// Returning false leaves the event unconsumed, so other touch handling on the view still
		// runs.
		return false;
	}

}
