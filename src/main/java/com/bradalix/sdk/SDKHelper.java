/*
 * Static facade the game calls. The application hooks set up preference storage and start the OAID
 * lookup, and every other method forwards unchanged to the SDKManager singleton. appOnCreate must
 * run before anything uses the no-argument PreferenceUtil.getInstance. The OAID is written by a
 * callback and read through getOaid, so early reads may see the empty default.
 */
package com.bradalix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.bean.SDKShareParam;
import com.bradalix.sdk.util.PreferenceUtil;
import com.bradalix.sdk.wechat.BindListener;
import com.bradalix.sdk.wechat.ShareListener;

/**
 * SDK静态入口，转发到 SDKManager
 */
public class SDKHelper {

    private static final String TAG = "SDKHelper";

    /** OAID arrives asynchronously, possibly on a worker thread; "" until then. */
    private static volatile String oaid = "";

    /**
     * Only static members, so no instances are made.
     */
    private SDKHelper() {
    }

    /**
     * Only logs; nothing is set up at this stage.
     */
    public static void appAttachBaseContext(Application application) {
        LOG.d(TAG, "appAttachBaseContext");
    }

    public static void appOnConfigurationChanged(Application application, Configuration configuration) {
        LOG.d(TAG, "appOnConfigurationChanged");
    }

    public static void appOnCreate(Application application) {
        // 初始化存储，之后无参的 PreferenceUtil.getInstance() 才不为空
        PreferenceUtil.getInstance(application);
        // 获取OAID
        new MiitHelper(new MiitHelper.OaidCallback() {
            @Override
            public void onOaidResult(String result) {
                // A null result is stored as "", so getOaid never returns null.
                oaid = result == null ? "" : result;
                LOG.d(TAG, "oaid:" + oaid);
            }
        }).logInitResult(application);
    }

    /**
     * Returns "" until the callback has run, so callers must accept an empty value or read it
     * again later.
     */
    public static String getOaid() {
        return oaid;
    }

    /**
     * From here on each method is a pass-through to SDKManager.getInstance(), where the behaviour
     * lives.
     */
    public static void init(Activity activity, SDKCallBack sdkCallBack) {
        SDKManager.getInstance().init(activity, sdkCallBack);
    }

    public static void login() {
        SDKManager.getInstance().login();
    }

    public static void logout() {
        SDKManager.getInstance().logout();
    }

    public static void switchAccount() {
        SDKManager.getInstance().switchAccount();
    }

    public static void pay(SDKPayParam sdkPayParam) {
        SDKManager.getInstance().pay(sdkPayParam);
    }

    public static void submitGameAccount(SDKGameAccountParam gameAccountParam) {
        SDKManager.getInstance().submitGameAccount(gameAccountParam);
    }

    public static void bindWeChat(BindListener bindListener) {
        SDKManager.getInstance().bindWeChat(bindListener);
    }

    public static void share(SDKShareParam sdkShareParam, ShareListener shareListener) {
        SDKManager.getInstance().share(sdkShareParam, shareListener);
    }

    public static void exit() {
        SDKManager.getInstance().exit();
    }

    /**
     * The host activity's lifecycle and result callbacks are forwarded one-to-one, so SDKManager
     * sees the same events.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy() {
        SDKManager.getInstance().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        SDKManager.getInstance().onNewIntent(intent);
    }

    public static void onPause() {
        SDKManager.getInstance().onPause();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onRestart() {
        SDKManager.getInstance().onRestart();
    }

    public static void onResume() {
        SDKManager.getInstance().onResume();
    }

    public static void onStart() {
        SDKManager.getInstance().onStart();
    }

    public static void onStop() {
        SDKManager.getInstance().onStop();
    }

    public static void onConfigurationChanged(Configuration configuration) {
        SDKManager.getInstance().onConfigurationChanged(configuration);
    }
}
