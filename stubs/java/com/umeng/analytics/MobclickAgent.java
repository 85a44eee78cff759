// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): only the members this app calls.
// Analytics is an outside service; events are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause: " + context.getClass().getName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume: " + context.getClass().getName());
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "onKillProcess");
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.d(TAG, "onEventObject: " + eventId + " " + map);
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d(TAG, "setPageCollectionMode: " + mode);
    }
}
