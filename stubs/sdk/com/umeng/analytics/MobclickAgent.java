// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): it does nothing.
// The served Umeng jars fail the JVM's verifier; only the members the app calls are here.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }
}
