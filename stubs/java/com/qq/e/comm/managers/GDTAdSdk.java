// Stand-in for the GDT (优量汇) ad SDK's GDTAdSdk: only the member this app calls.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {
    /**
     * This only logs the app id, whereas the SDK's init sets the SDK up for later ad requests.
     */
    public static void init(Context context, String appId) {
        Log.d("GDTAdSdk", "init appId=" + appId);
    }
}
