// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk.UMConfigure): it does nothing.
// The served Umeng jars fail the JVM's verifier; only the members the app calls are here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }
}
