// Stand-in for Umeng common SDK (com.umeng.commonsdk.UMConfigure): only the members this app calls.
// Analytics is an outside service; calls are only written to the log.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Only logs; the Umeng SDK sets up its analytics with these values.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d(TAG, "init: appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    public static void preInit(Context context, String appKey, String channel) {
        Log.d(TAG, "preInit: appKey=" + appKey + " channel=" + channel);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled: " + enabled);
    }

    public static void setProcessEvent(boolean enabled) {
        Log.d(TAG, "setProcessEvent: " + enabled);
    }
}
