/*
 * Shows download progress and completion in one status-bar slot. Every post uses the shared static
 * notificationId, so each one replaces the last. The progress notification is built once with a
 * custom RemoteViews layout and reused; later calls update only its bar and text and then post it
 * again. The completion notification is built new each time, cancels itself on tap and hides the
 * bar. cancelNotification removes whatever is shown under that id.
 */
package com.zentezo.safeschool.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.zentezo.safeschool.R;

public class DownloadNotifier {

	public static int notificationId = 3;

	private Notification notification;
	private Context context;
	private NotificationManager notificationManager;

	public DownloadNotifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private static Notification buildNotification(Context context, String title, String content, int progress, PendingIntent pi, boolean autoCancel) {
		Notification notification = new Notification(R.drawable.dxlogo, title, System.currentTimeMillis());
		// Completed notifications alert once and dismiss on tap; in-progress ones are ongoing, so
		// the user cannot swipe them away.
		notification.flags = autoCancel ? Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL : Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.dxlogo;
		notification.contentIntent = pi;
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.check_update_remote_progress);
		notification.contentView.setTextViewText(R.id.download_title, title);

		if (autoCancel) {
			notification.contentView.setViewVisibility(R.id.download_progress, View.GONE);
		} else {
			// Determinate bar on a 0-100 scale.
			notification.contentView.setProgressBar(R.id.download_progress, 100, progress, false);
		}
		notification.contentView.setTextViewText(R.id.download_content, content);
		return notification;
	}

	/**
	 * Needs notification to exist already, so it is called only after showProgressNotification's
	 * null check.
	 */
	private void updateProgress(int progress, String content) {
		notification.contentView.setProgressBar(R.id.download_progress, 100, progress, false);
		notification.contentView.setTextViewText(R.id.download_content, content);
	}

	public void cancelNotification() {
		this.notificationManager.cancel(DownloadNotifier.notificationId);
	}

	public void showProgressNotification(Context context, String title, String content, int progress, PendingIntent pendingIntent) {
		// The first call fixes the title and pending intent; later calls change only progress and
		// content.
		if (this.notification == null) {
			this.notification = buildNotification(context, title, content, progress, pendingIntent, false);
		} else {
			updateProgress(progress, content);
		}
		this.notificationManager.notify(DownloadNotifier.notificationId, this.notification);
	}

	public void showCompletedNotification(Context context, String title, String content, PendingIntent pendingIntent) {
		Notification completedNotification = buildNotification(context, title, content, 0, pendingIntent, true);
		this.notificationManager.notify(DownloadNotifier.notificationId, completedNotification);
	}

}
