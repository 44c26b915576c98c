/*
 * Startup screen that checks for a newer app version on a background thread. After a delay, a
 * main-thread handler either moves on to login (message 2) or shows an update prompt (message 1).
 * The version callback parses the first element of a JSON array and stores the version name,
 * notes, upgrade URL and force flag in fields that the handler later reads. The flow is skipped
 * when a launcher start finds the activity is not task root, or when the app is already in the
 * foreground.
 */
package com.zentezo.safeschool.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.UpdateManager;
import com.zentezo.safeschool.utils.VersionChecker;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	/**
	 * Every handler message is posted with this delay, so the splash shows for about three seconds
	 * before login or the prompt.
	 */
	private final int delayMillis = 3000;
	private String latestVersion, releaseNotes = "";
	private String upgradeUrl;
	private boolean forceUpgrade = false;

	/**
	 * Created while the activity is built on the main thread, so messages from the version-check
	 * thread are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UpdateManager manager = null;
			switch (msg.what) {
				// no upgrade needed: go to login
				case 2:
					Logger.debug("savedInstanceState",
							"LATEST_VERSION");
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(
							R.anim.base_slide_right_in,
							R.anim.base_slide_remain);
					finish();
					break;
				// newer version available: prompt for upgrade
				case 1:
					// In the checkForUpdate flow, message 1 is only sent with a non-empty
					// upgradeUrl; this check repeats that condition.
					if (!TextUtils.isEmpty(upgradeUrl)) {
						manager = new UpdateManager(
								SplashActivity.this,
								latestVersion, releaseNotes,
								upgradeUrl, forceUpgrade, true);
						manager.showUpdatePrompt();
					}

					break;
			}
		}
	};

	@Override
	protected void initViews() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		GlobalContext.getInstance().appVisible = false;
		
		Logger.debug("savedInstanceState", "SplashActivity");
		
		Logger.trace("onCreate");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);

		Logger.debug(Logger.TAG, "splash");

		// A launcher start while another activity is already task root means the app is running,
		// so this extra splash just closes instead of restarting the flow.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			if (intent != null) {
				final String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& Intent.ACTION_MAIN.equals(action)) {
					finish();
					return;
				}
			}
		}
		// When the app is already in the foreground, the splash closes without checking versions.
		if (GlobalContext.getInstance().isInForeground()) {
			GlobalContext.getInstance().setInForeground(true);
			Logger.debug(Logger.TAG, "splash finish");
			finish();
		} else {
			checkForUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending delayed messages so a closed splash does not open login or show the prompt
		// later.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		Logger.debug(Logger.TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = true;
		// Once a forced upgrade is flagged, any key press notifies the analytics SDK and kills the
		// process instead of getting normal handling.
		if (forceUpgrade){
			com.umeng.analytics.MobclickAgent.onKillProcess(context);
			Process.killProcess(Process.myPid());
		}
		
		else
			done = super.onKeyDown(keyCode, event);
		return done;
	}

	public void checkForUpdate() {
		// The check runs off the main thread; the callback writes the fields that the handler
		// reads when its delayed message arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				VersionChecker.checkVersion(new VersionChecker.ResultCallback() {
					@Override
					public void onResult(int code, String response) {
						String verContent;
						int verCode = 0;

						// Only code 2 with a body is parsed; any other code, or an empty or null
						// body, goes to login after the delay. The null test comes second, but
						// equalsIgnoreCase returns false for null, so no exception occurs.
						if (code == 2) {
							Logger.info("code==RECEIVE", "new version");
							latestVersion = "";
							verContent = "";
							if ("".equalsIgnoreCase(response) || response == null) {
								handler.sendEmptyMessageDelayed(2, delayMillis);
								return;
							}
							try {
								JSONArray jsonArray = new JSONArray(response);
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								// The value is discarded, but a missing apkname throws and skips
								// the rest of the parse.
								jsonObject.getString("apkname");
								latestVersion = jsonObject.getString("verName");

								verCode = jsonObject.getInt("verCode");
								Logger.debug(Logger.TAG, "verCode=" + verCode);

								upgradeUrl = jsonObject.getString("upgrade_url");
								verContent = jsonObject.getString("ver_content");


								if (jsonObject.getInt("upgradeType") == 1) {
									forceUpgrade = true;
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								int currentVersion = VersionChecker
										.getVersionCode(SplashActivity.this);

								if ((verCode >= 0 && verCode <= currentVersion)
										|| TextUtils.isEmpty(upgradeUrl)) {
									handler.sendEmptyMessageDelayed(2,
											delayMillis);
								} else if (verCode > currentVersion) {
									releaseNotes = verContent;
									Message hmsg = new Message();
									hmsg.what = 1;
									handler.sendMessageDelayed(hmsg, delayMillis);
								}
							}
						} else {
							Logger.info("code==else ", "latest version");
							handler.sendEmptyMessageDelayed(2, delayMillis);
						}
					}
				});
			}
		}).start();
	}
}
