package com.zentezo.safeschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.imsdk.IMService;
import com.zentezo.safeschool.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ApiServer;

/**
 * Plays Android's part for the tests and the launcher: starts the stand-ins, launches SplashActivity as the
 * launcher does, starts each activity the app asks for (pausing the one below and stopping it when the new one
 * covers the screen, honouring singleTask and delivering results back), and lets time pass on the main looper.
 */
public class Host {

	/** One started activity: its controller, whether it is stopped and, when started for a result, who waits for it. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity requester;
		int requestCode;
		Intent intent;
		boolean stopped;
	}

	/** A screen covers the activity (another app's, or the home screen): it pauses and stops. */
	private static void cover(Entry e) {
		if (!e.stopped) {
			e.controller.pause().stop();
			e.stopped = true;
		}
	}

	/** The activity comes back into view: a stopped one restarts (onRestart, onStart). */
	private static void restart(Entry e) {
		if (e.stopped) {
			e.controller.restart();
			e.stopped = false;
		}
	}

	private static final List<Entry> stack = new ArrayList<>();
	/** The activity last started: any one reaches Robolectric's log of started activities. */
	private static Activity last;

	/** Accounts in the stand-in's data (stubs/server/school.json): mobile, password. */
	public static final String[] PARENT = {"13900000002", "jz123456"}, PARENT2 = {"13900000012", "jz654321"},
			TEACHER = {"13900000003", "ls123456"}, PRINCIPAL = {"13900000004", "yz123456"};

	private static org.robolectric.android.controller.ServiceController<IMService> imService;

	public static ApiServer server() {
		return ApiServer.start();
	}

	/** Starts the app with fresh stand-in data and returns the login screen. */
	public static com.zentezo.safeschool.ui.login.LoginActivity start() {
		server().reset();
		launch();
		return await(com.zentezo.safeschool.ui.login.LoginActivity.class);
	}

	/** Types the account into the login screen and presses the button, as a user does. */
	public static void typeLogin(Activity login, String[] account) {
		((android.widget.EditText) login.findViewById(R.id.et_mobile)).setText(account[0]);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(account[1]);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** From the app's start to its main screen, logged in with the account. */
	public static com.zentezo.safeschool.ui.MainTabActivity login(String[] account) {
		typeLogin(start(), account);
		return await(com.zentezo.safeschool.ui.MainTabActivity.class);
	}

	/** The app's process ends (called after each test): its IM connection goes with it. */
	public static void kill() {
		if (imService != null) {
			imService.destroy();
			imService = null;
		}
	}

	/** Launches the app from its launcher icon and returns the splash screen. */
	public static SplashActivity launch() {
		stack.clear();
		HostShadows.embedded.clear();
		HostShadows.groups.clear();
		external = null;
		// a phone's shared storage is there (Robolectric starts with it removed)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		PhoneGallery.install();
		// Android creates a bound service and hands its binder to the client; Robolectric needs to be told
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, IMService.class);
		imService = Robolectric.buildService(IMService.class, bind).create();
		shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), imService.get().onBind(bind));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, SplashActivity.class);
		return start(intent, null, 0);
	}

	/** A request to an activity outside the app (camera, gallery, crop...), waiting for Host.reply. */
	public static Intent external;
	private static Activity externalRequester;
	private static int externalCode = -1;

	/** The activity the user is on: the top one, or inside the main screen the current tab. */
	public static Activity current() {
		Activity top = top();
		Activity tab = GlobalContext.getInstance().getCurrentActivity();
		return top instanceof android.app.TabActivity && tab != null ? tab : top;
	}

	/**
	 * Starts the activity the app last asked for, as Android would, or returns null if it asked for none or
	 * for an activity outside the app (then kept in {@link #external}).
	 */
	public static <T extends Activity> T follow() {
		settle();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// Robolectric logs every start twice over, with its request code
		ShadowActivity.IntentForResult r = shadowOf(last).getNextStartedActivityForResult();
		Activity requester = r != null && r.requestCode >= 0 ? current() : null;
		int code = requester == null ? -1 : r.requestCode;
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			external = intent;
			externalRequester = requester;
			externalCode = code;
			// the outside app covers the app's screen
			cover(stack.get(stack.size() - 1));
			return null;
		}
		return start(intent, requester, code);
	}

	/** The outside activity (see {@link #external}) finishes with this result. */
	public static void reply(int resultCode, Intent data) {
		Intent request = external;
		external = null;
		Entry below = stack.get(stack.size() - 1);
		restart(below);
		if (externalRequester != null) {
			shadowOf(externalRequester).receiveResult(request, resultCode, data);
		}
		below.controller.resume();
		idle();
	}

	/** Starts an activity from outside the app, as Android does for an intent sent to it (adb's am start). */
	public static <T extends Activity> T open(Intent intent) {
		settle();
		if (intent.getComponent() == null) { // the activity whose intent-filter takes it (a link's scheme...)
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
			intent.setClassName(info.packageName, info.name);
		}
		return start(intent, null, -1);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent, Activity requester, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			int mode = ActivityInfo.LAUNCH_MULTIPLE, orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			try {
				ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
				mode = info.launchMode;
				orientation = info.screenOrientation;
			} catch (PackageManager.NameNotFoundException ignored) {
				// not declared: a plain activity
			}
			for (int i = 0; i < stack.size(); i++) {
				Entry e = stack.get(i);
				boolean top = i == stack.size() - 1;
				if (cls.isInstance(e.controller.get()) && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
						|| (mode == ActivityInfo.LAUNCH_SINGLE_TOP && top))) {
					while (stack.size() > i + 1) {
						Entry above = stack.remove(stack.size() - 1);
						above.controller.pause().stop().destroy();
					}
					e.controller.newIntent(intent);
					restart(e);
					e.controller.resume();
					return (T) e.controller.get();
				}
			}
			Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null && !below.stopped) {
				below.controller.pause();
			}
			Entry e = new Entry();
			e.controller = Robolectric.buildActivity(cls, intent);
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) { // the manifest's screenOrientation
				e.controller.get().setRequestedOrientation(orientation);
			}
			e.requester = requester;
			e.requestCode = requestCode;
			e.intent = intent;
			stack.add(e);
			last = e.controller.get();
			e.controller.setup();
			// the new screen hides the one below unless it shows through (a dialog's or a translucent theme)
			android.content.res.TypedArray theme = last.getTheme().obtainStyledAttributes(
					new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
			if (below != null && !below.stopped && !theme.getBoolean(0, false) && !theme.getBoolean(1, false)) {
				below.controller.stop();
				below.stopped = true;
			}
			theme.recycle();
			return (T) e.controller.get();
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Removes finished activities from the top, hands their results back and resumes the one below. */
	public static void settle() {
		// an embedded activity that finishes finishes its group (Activity.finishFromChild)
		for (Map.Entry<Activity, Activity> g : HostShadows.groups.entrySet()) {
			if (g.getKey().isFinishing() && !g.getValue().isFinishing()) {
				g.getValue().finish();
			}
		}
		boolean removed = false;
		while (!stack.isEmpty() && stack.get(stack.size() - 1).controller.get().isFinishing()) {
			Entry e = stack.remove(stack.size() - 1);
			ShadowActivity shadow = shadowOf(e.controller.get());
			e.controller.pause().stop().destroy();
			if (!stack.isEmpty()) {
				restart(stack.get(stack.size() - 1));
			}
			if (e.requester != null && e.requestCode >= 0) {
				shadowOf(e.requester).receiveResult(e.intent, shadow.getResultCode(), shadow.getResultIntent());
			}
			removed = true;
		}
		if (removed && !stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.resume();
		}
	}

	/** The activity on top, after finished ones are gone. */
	public static Activity top() {
		settle();
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Presses the home key: the app's screen on top goes to the background. */
	public static void home() {
		top();
		cover(stack.get(stack.size() - 1));
		idle();
	}

	/** Presses the back key on the top activity. */
	public static void back() {
		top().onBackPressed();
		idle();
		settle();
	}

	/** Waits for the next activity the app starts, then starts it. */
	public static <T extends Activity> T await(Class<T> cls) {
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return next[0] != null;
			}
		});
		T a = follow();
		if (!cls.isInstance(a)) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but the app started " + next[0]);
		}
		return a;
	}

	/**
	 * Runs the main looper until the condition holds, at most 20 s: background threads work in real time
	 * while the looper's clock moves 100 ms per 5 ms, so delayed messages come sooner.
	 */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(5);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The screen turns to the orientation the top activity asked for, as Android does: an activity that
	 * handles the change itself (configChanges) hears of it in onConfigurationChanged, another is made anew.
	 */
	public static void turn() {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1).controller;
		int asked = c.get().getRequestedOrientation();
		boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| asked == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		c.configurationChange();
		idle();
	}

	/** Runs what is due on the main looper now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main looper (delayed messages run). */
	public static void pass(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** What the latest toast shows: its view's texts, or its text in brackets. */
	public static String toast() {
		idle();
		View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		return v != null ? texts(v).toString() : "[" + ShadowToast.getTextOfLatestToast() + "]";
	}

	/** How many requests for the API method the stand-in has served. */
	public static int requests(String method) {
		int n = 0;
		synchronized (server()) {
			for (String s : server().log) {
				n += s.endsWith("/" + method) ? 1 : 0;
			}
		}
		return n;
	}

	/** Another user's phone calls the school's API with the form fields (name, value, ...) as the app sends them. */
	public static void post(String method, String... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://mobile.campus.example/safeschoolapi/" + method)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		if (c.getResponseCode() != 200) {
			throw new IOException("HTTP " + c.getResponseCode());
		}
		c.getInputStream().close();
	}

	/** The texts a user sees on the activity's screen, in view order. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts a user sees in the view, in view order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
