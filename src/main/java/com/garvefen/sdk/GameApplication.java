/*
 * Application subclass that runs process-wide startup. It forwards attachBaseContext and
 * configuration changes to SDKHelper. In onCreate it first gives each non-main process its own
 * WebView data directory. It then starts each of three ad networks only when that network's ids
 * are present in manifest meta-data, and finally starts SDKHelper and the analytics tracker. A
 * missing id skips only that network, with a log line.
 */
package com.garvefen.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.garvefen.sdk.bridge.AnalyticsTracker;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bradalix.sdk.SDKHelper;
import com.qq.e.comm.managers.GDTAdSdk;

public class GameApplication extends MultiDexApplication {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the superclass has attached the base context, and so before onCreate.
        SDKHelper.appAttachBaseContext(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKHelper.appOnConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android 9.0及以上设置 WebView 目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 获取当前进程名
            String processName = Application.getProcessName();
            // On Android 9 and later, processes of one app may not share a WebView data directory.
            // Each secondary process, whose name differs from the package name, therefore gets its
            // own suffix. This has to happen before any WebView is created in that process.
            String packageName = getPackageName();
            // 如果不是主进程
            if (!packageName.equals(processName)) {
                    // 为每个进程设置不同的 WebView 目录
                WebView.setDataDirectorySuffix(processName);
            }
        }
        //穿山甲广告
        String appId = "" + SdkUtils.getMetaInt(getApplicationContext(), SdkUtils.appTtIdKey);
        // The id comes from an int, so it is never empty. A missing entry reads as 0, which
        // becomes "0" and skips this network.
        String appName = SdkUtils.getAppName(getApplicationContext());
        if (!TextUtils.isEmpty(appId) && !appId.equals("0") && !TextUtils.isEmpty(appName)) {
            Log.d(SdkUtils.logTag, "tt_appId:" + appId);
            Log.d(SdkUtils.logTag, "tt_appName:" + appName);
            // With asyncInit the result arrives later through the callback, where it is only
            // logged.
            TTAdConfig ttAdConfig = new TTAdConfig.Builder().appId(appId).useTextureView(true).appName(appName).titleBarTheme(1).allowShowNotify(true).directDownloadNetworkType(4).supportMultiProcess(true).asyncInit(true).build();
            TTAdSdk.init(getApplicationContext(), ttAdConfig, new TTAdSdk.InitCallback() {
                @Override
                public void fail(int code, String msg) {
                    Log.d(SdkUtils.logTag, "TTAdSdk init fail： code = " + code + "  msg=" + msg);
                }

                @Override
                public void success() {
                    Log.d(SdkUtils.logTag, "TTAdSdk init success");
                }
            });
        } else {
            Log.d(SdkUtils.logTag, "无穿山甲参数");
        }
        //优量汇
        String gdtAppId = "" + SdkUtils.getMetaInt(getApplicationContext(), SdkUtils.appGdtIdKey);
        if (!TextUtils.isEmpty(gdtAppId) && !gdtAppId.equals("0")) {
            Log.d(SdkUtils.logTag, "gdt_appId:" + gdtAppId);
            GDTAdSdk.init(getApplicationContext(), gdtAppId);

        } else {
            Log.d(SdkUtils.logTag, "无优量汇参数");
        }

        //TopOn
        String topOnAppId = SdkUtils.getMetaString(getApplicationContext(), SdkUtils.appTopOnIdKey);
        String topOnAppKey = SdkUtils.getMetaString(getApplicationContext(), SdkUtils.appTopOnKeyKey);

        // getMetaString returns null for an absent key, and TextUtils.isEmpty counts null as
        // empty.
        if(!TextUtils.isEmpty(topOnAppId) && !TextUtils.isEmpty(topOnAppKey)){
            Log.d(SdkUtils.logTag, "topOn_appId:" + topOnAppId);
            Log.d(SdkUtils.logTag, "topOn_appKey:" + topOnAppKey);
            ATSDK.init(getApplicationContext(), topOnAppId, topOnAppKey);
            ATSDK.setNetworkLogDebug(SdkUtils.isDebug(getApplicationContext()));
            ATSDK.integrationChecking(getApplicationContext());
            String channel = SdkUtils.getChannel(getApplicationContext());
            Log.d(SdkUtils.logTag, "channel:" + channel);
            ATSDK.setChannel(channel);
        } else{
            Log.d(SdkUtils.logTag, "无TopOn参数");
        }


        // Starts no matter whether any ad network was initialised.
        SDKHelper.appOnCreate(this);

        AnalyticsTracker.getInstance().initUmeng(getApplicationContext());
    }



}
