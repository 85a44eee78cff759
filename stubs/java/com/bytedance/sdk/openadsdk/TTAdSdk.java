// Stand-in for the Pangle (TT) ad SDK's entry point TTAdSdk: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import adstub.AdScreen;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public interface InitCallback {
        void fail(int code, String msg);

        void success();
    }

    /** Answers the callback on the main looper: success, or a failure when the config has no app id. */
    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        Log.d("TTAdSdk", "init appId=" + config.getAppId());
        AdScreen.post(() -> {
            if (TextUtils.isEmpty(config.getAppId())) {
                callback.fail(4000, "appId is empty");
            } else {
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
