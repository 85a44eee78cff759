// Stand-in for the TopOn (AnyThink) ad SDK's ATSDK: only the members this app calls.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static final String TAG = "ATSDK";
    private static boolean networkLogDebug;

    public static void init(Context context, String appId, String appKey) {
        Log.d(TAG, "init appId=" + appId);
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    /** Logs the integration state when network logging is on. */
    public static void integrationChecking(Context context) {
        if (networkLogDebug) {
            Log.d(TAG, "integration: " + context.getPackageName() + " ok");
        }
    }

    public static void setChannel(String channel) {
        Log.d(TAG, "channel=" + channel);
    }
}
