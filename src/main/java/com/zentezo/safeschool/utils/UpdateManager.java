/*
 * Confirming the prompt starts a download on a new thread into the data cache folder, with percent
 * progress shown through a DownloadNotifier. When it completes, a tappable notification is shown
 * and the package installer is opened; a failure removes the notification and shows a toast.
 * Declining calls cancel(), so it shares the dialog's OnCancelListener with any other cancel.
 */
package com.zentezo.safeschool.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zentezo.safeschool.GenericDialog;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示框，下载安装包（通知栏显示进度），下载完成后打开安装。
 * 强制更新时拒绝即退出应用；从启动页拒绝时进入登录页。
 */
public class UpdateManager {

	private final Context context;
	private final String versionName;
	private final String notes;
	private final String apkUrl;
	private final boolean force;
	private final boolean fromSplash;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String versionName, String notes, String apkUrl, boolean force,
			boolean fromSplash) {
		this.context = context;
		this.versionName = versionName;
		this.notes = notes;
		this.apkUrl = apkUrl;
		this.force = force;
		this.fromSplash = fromSplash;
	}

	public void showUpdatePrompt() {
		GenericDialog dialog = GenericDialog.createGenericDialog(context, "发现新版本 " + versionName, notes, "立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// dismiss() does not fire the OnCancelListener, so confirming never
						// reaches the exit branch below.
						dialog.dismiss();
						startDownload();
						// A forced update stays on the current screen while downloading; otherwise
						// a splash-screen caller moves on to login at once.
						if (force) {
							Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
						} else if (fromSplash) {
							openLogin();
						}
					}
				}, force ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (force) {
					// Tells the analytics library the process is ending, then kills it.
					MobclickAgent.onKillProcess(context);
					Process.killProcess(Process.myPid());
				} else if (fromSplash) {
					openLogin();
				}
			}
		});
		dialog.show();
	}

	private void openLogin() {
		// context must be an Activity here, otherwise the cast throws ClassCastException.
		Activity activity = (Activity) context;
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		activity.finish();
	}

	private void startDownload() {
		// The download thread and notifier hold the application context, not the screen that
		// showed the prompt.
		final Context appContext = context.getApplicationContext();
		final DownloadNotifier notifier = new DownloadNotifier(appContext);
		final String title = appContext.getString(R.string.app_name) + " " + versionName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// versionName 2.1.0 gives safeschool_2.1.0.apk in the data cache folder, which
				// getFileDir creates if missing.
				final File apk = new File(StorageUtils.getFileDir(), "safeschool_" + versionName + ".apk");
				try {
					download(apk, notifier, appContext, title);
				} catch (Exception e) {
					e.printStackTrace();
					notifier.cancelNotification();
					// Toast needs a Looper thread, so the failure message is posted to the main
					// handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Tapping the completed notification fires the same install intent;
				// FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0.
				PendingIntent pi = PendingIntent.getActivity(appContext, 0, install,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notifier.showCompletedNotification(appContext, title, "下载完成，点击安装", pi);
				appContext.startActivity(install);
			}
		}).start();
	}

	private void download(File apk, DownloadNotifier notifier, Context appContext, String title) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// -1 when the server sends no length, which keeps progress at 0 below.
			long total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastProgress = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// done * 100 is long arithmetic; 1,250,000 of 5,000,000 bytes gives 25.
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				// The notification updates only when the whole percent changes, at most 101 times
				// for a known length.
				if (progress != lastProgress) {
					lastProgress = progress;
					notifier.showProgressNotification(appContext, title, progress + "%", progress, null);
				}
			}
		} finally {
			// Runs on success and failure alike; an exception from close reaches startDownload's
			// catch.
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
	}
}
