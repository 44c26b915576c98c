package com.zentezo.safeschool;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host set-up (named in robolectric.properties). Robolectric's own TabActivity and TabHost shadows replace the
 * tab host with a bare one that the app's layout never reaches, and Android's LocalActivityManager needs a
 * running ActivityThread that Robolectric doesn't have. Here the real TabActivity and TabHost run, and the
 * embedded activities are built and moved through their lifecycle with the parent, as Android does.
 */
public class HostShadows {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Embedded activities, for the host to find requests made from inside a tab. */
	static final List<Activity> embedded = new ArrayList<>();
	/** Embedded activity → the activity group it runs in. */
	static final Map<Activity, Activity> groups = new HashMap<>();

	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		private static final int CREATED = 0, RESUMED = 1, PAUSED = 2, STOPPED = 3;
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		private final Map<String, Integer> states = new LinkedHashMap<>();
		private String currentId;
		private boolean resumed;
		private Activity parent;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = started.get(id);
			if (c == null || !c.getIntent().getComponent().equals(intent.getComponent())) {
				try {
					c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				started.put(id, c);
				states.put(id, CREATED);
				embedded.add(c.get());
				groups.put(c.get(), parent);
				if (resumed) {
					move(id, RESUMED);
				}
			}
			currentId = id;
			return c.get().getWindow();
		}

		private void move(String id, int to) {
			ActivityController<? extends Activity> c = started.get(id);
			int from = states.get(id);
			if (to == RESUMED) {
				if (from == CREATED) {
					c.start().postCreate(null).resume();
				} else if (from == PAUSED) {
					c.resume();
				} else if (from == STOPPED) {
					c.restart().resume();
				}
			} else if (to == PAUSED && from == RESUMED) {
				c.pause();
			} else if (to == STOPPED && (from == PAUSED || from == CREATED)) {
				c.stop();
			} else {
				return;
			}
			states.put(id, to);
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return getActivity(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			for (String id : started.keySet()) {
				move(id, RESUMED);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			for (String id : started.keySet()) {
				move(id, PAUSED);
			}
		}

		@Implementation
		protected void dispatchStop() {
			for (String id : started.keySet()) {
				move(id, STOPPED);
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> c : started.values()) {
				c.destroy();
				embedded.remove(c.get());
				groups.remove(c.get());
			}
			started.clear();
			states.clear();
		}
	}

	/** The device's recorder: a recording is an AMR file, its header then a 32-byte frame per 20 ms recorded. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		private long started;

		@Implementation
		protected void start() {
			super.start();
			started = System.currentTimeMillis();
		}

		@Implementation
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes("US-ASCII"));
				out.write(new byte[(int) (System.currentTimeMillis() - started) / 20 * 32]);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The device's player: a file plays for as long as its AMR frames last, any other sound (a ringtone) 1 s. */
	@Implements(MediaPlayer.class)
	public static class DevicePlayer extends ShadowMediaPlayer {
		@Implementation
		protected void setDataSource(String path) throws IOException {
			long frames = Math.max(0, new File(path).length() - 6) / 32;
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) frames * 20, 0));
			super.setDataSource(path);
		}

		@Implementation
		protected void setDataSource(Context context, Uri uri) throws IOException {
			addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo(1000, 0));
			super.setDataSource(context, uri);
		}
	}

	/**
	 * Saving a picture file to the gallery: Android decodes the file with ImageDecoder, which Robolectric's
	 * graphics can't do for a file; BitmapFactory decodes it, then Android's own code stores it.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class Gallery {
		@Implementation
		protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
				throws FileNotFoundException {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			if (bitmap == null) {
				throw new FileNotFoundException(imagePath);
			}
			return MediaStore.Images.Media.insertImage(cr, bitmap, name, description);
		}
	}
}
