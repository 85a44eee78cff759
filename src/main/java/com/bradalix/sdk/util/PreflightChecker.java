/*
 * Routes login, logout, exit and pay to BCUser or BCPay first, when they report a plug-in or
 * method. Otherwise it calls the caller's CheckCallback.onError so the SDK's own flow runs.
 * Exactly one of the two paths runs per check; the callback is never called once the plug-in takes
 * over.
 */
package com.bradalix.sdk.util;

import android.app.Activity;

import com.bradalix.pay.virtual.BCSDK;
import com.bradalix.pay.virtual.PayParams;
import com.bradalix.pay.virtual.components.BCPay;
import com.bradalix.pay.virtual.components.BCUser;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKPayParam;

/**
 * 第三方插件前置检测：有插件时交给插件处理，没有插件时回调 onError()，走SDK自身流程
 */
public class PreflightChecker {

    /**
     * onError() is the SDK's own path: it runs when no plug-in takes the call.
     */
    public interface CheckCallback {
        void onError();
    }

    private PreflightChecker() {
    }

    public static void init(Activity activity) {
        BCSDK.getInstance().init(activity);
    }

    public static void checkBeforeLogin(CheckCallback callback) {
        if (BCUser.getInstance().hasThirdUser()) {
            BCUser.getInstance().login();
        } else {
            callback.onError();
        }
    }

    public static void checkBeforeLogout(CheckCallback callback) {
        if (BCUser.getInstance().hasThirdUser()) {
            BCUser.getInstance().logout();
        } else {
            callback.onError();
        }
    }

    public static void checkBeforeWarning(CheckCallback callback) {
        // Exit is decided by whether BCUser supports the "exit" method, not by hasThirdUser as in
        // login and logout.
        if (BCUser.getInstance().isSupportMethod("exit")) {
            BCUser.getInstance().exit();
        } else {
            callback.onError();
        }
    }

    public static void checkBeforePay(SDKPayParam payParam, SDKGameAccountParam gameAccountParam, CheckCallback callback) {
        if (BCPay.getInstance().hasThirdPay()) {
            // The pay and account params reach the plug-in wrapped together in one PayParams.
            BCPay.getInstance().pay(new PayParams(payParam, gameAccountParam));
        } else {
            callback.onError();
        }
    }

    /**
     * 把角色信息同步给账号插件
     */
    public static void recordGameAccount(SDKGameAccountParam gameAccountParam) {
        // The account is passed as its Gson JSON text.
        BCUser.getInstance().gameAccount(GsonUtil.bean2Json(gameAccountParam));
    }
}
