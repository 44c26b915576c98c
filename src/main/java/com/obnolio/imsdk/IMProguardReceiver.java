/*
 * Starts IMService whenever a broadcast reaches this receiver and the service is not already
 * running; the intent's content is ignored.
 */
package com.obnolio.imsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnolio.imsdk.util.DeviceUtil;

public class IMProguardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DeviceUtil.isServiceRunning(context, IMService.class.getName())) {
            context.startService(new Intent(context, IMService.class));
        }
    }
}
