/*
 * MediaPlayer subclass that plays one file per play call. It resets first so the instance can be
 * reused, and stops, resets and releases itself in one call.
 */
package com.zentezo.safeschool.helper.audio;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class AudioPlayer extends MediaPlayer {

	@SuppressWarnings("unused")
	private int state = -1;

	public void stopAndRelease() {
		stop();
		reset();
		release();
	}

	public void play(Uri uri) throws IOException {
		reset();
		// Only the path part of the Uri is used, so it must name a local file.
		setDataSource(uri.getPath());
		prepare();
		start();
	}

}
