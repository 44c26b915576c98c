/*
 * Posts a status bar notification that opens MainTabActivity when tapped and dismisses itself. The
 * two-argument overload passes id 0, and only a positive id adds the large logo bitmap.
 */
package com.zentezo.safeschool.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.MainTabActivity;

public class NotificationProxy {

	/**
	 * Static, so each new instance replaces the context used by all instances.
	 */
	private static Context context;
	
	public NotificationProxy(Context context) {
		this.context = context;
	}

    public void  showNotification(String title, String message) {
        showNotification(title, message, 0);
    }

	/**
	 * Empty or null title and message are left off the notification rather than set as blank text.
	 */
	public void  showNotification(String title, String message, int notificationId) {
		NotificationCompat.Builder mNotifBuilder = new NotificationCompat.Builder(context);

        if (!TextUtils.isEmpty(title)){
		    mNotifBuilder.setContentTitle(title);
        }

        if (!TextUtils.isEmpty(message)){
            mNotifBuilder.setContentText(message);
        }

        // notificationId only decides whether the large icon is added; it is not the id passed to
        // notify.
        if (notificationId > 0){
            Bitmap bitmap = null;
            try {
                // A decode failure is caught and the notification is shown without the large icon.
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.dxlogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap != null){
                mNotifBuilder.setLargeIcon(bitmap);
            }
        }


		mNotifBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.dxlogo);

		Intent intent = new Intent(context, MainTabActivity.class);

		// Request code 0 and no flags are used, so every notification shares the same pending
		// intent for MainTabActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		mNotifBuilder.setContentIntent(pendingIntent);

		NotificationManager mNotifMngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 1000 means each new notification replaces the one currently shown.
		mNotifMngr.notify(1000, mNotifBuilder.build());
	}
}
