/*
 * MediaRecorder subclass that records microphone audio as AMR narrowband into a fixed file path
 * and tracks its own state. The state is -1 before start, 0 during setup, 1 once recording and 2
 * after stop. Setup failures are caught here and only shown as a toast, so callers read getState
 * to learn whether startRecording succeeded.
 */
package com.zentezo.safeschool.helper.audio;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.utils.Logger;

import java.io.File;

public class VoiceRecorder extends MediaRecorder {

	private int state = -1;
	private String filePath = null;

	public VoiceRecorder(String filePath) {
		this.filePath = filePath;
	}

	private void deleteRecordFile() {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void startRecording() {
		try {
			Logger.log(Logger.TAG, "filePath=" + filePath);

			// Stays 0 if any setup step throws, which callers treat as a failed start.
			setState(0);
			// MediaRecorder needs source, then format, then encoder, before prepare; reordering
			// these calls throws.
			setAudioSource(MediaRecorder.AudioSource.MIC);
			setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			setOnInfoListener(new MediaRecorder.OnInfoListener() {

				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					Logger.log(Logger.TAG, "VoiceRecorder is error =" + what);
				}
			});
			setOutputFile(filePath);

			prepare();
			start();
			setState(1);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(GlobalContext.getInstance().getApplicationContext(), "您没有录音权限", Toast.LENGTH_SHORT).show();
		}
	}

	public void stopRecording() {
		try{
			stop();	
		}catch(Exception e){
			e.printStackTrace();
			// stop throws when no valid audio was captured, for example right after start; the
			// partial file is then deleted.
			deleteRecordFile();
		}
		// Reset and release run even if stop failed, so the instance cannot be reused; state 2
		// marks it finished.
		reset();
		release();
		setState(2);
	}

	public String getFilePath() {
		return filePath;
	}

}
