/*
 * Entry point for the third-party plugin layer. It is a lazily created singleton whose init hands
 * the activity to ComponentFactory and then initialises the account and payment components through
 * BCUser and BCPay. The factory goes first so that it holds the activity and plugin configuration
 * before those components are initialised. The lifecycle and result hooks only log and forward
 * nothing.
 */
package com.bradalix.pay.virtual;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.bradalix.pay.virtual.components.BCPay;
import com.bradalix.pay.virtual.components.BCUser;
import com.bradalix.pay.virtual.utils.LOG;

/**
 * @Description 第三方插件层入口
 */
public class BCSDK {

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static BCSDK instance;

    private BCSDK() {

    }

    public static BCSDK getInstance() {
        if (null == instance) {
            instance = new BCSDK();
        }
        return instance;
    }

    /**
     * 初始化账号与支付插件
     */
    public void init(Activity activity) {
        LOG.d("PAY", " BCSDK init");
        // Must come before the two component inits so that initComponent already has the activity
        // and the loaded configuration.
        ComponentFactory.getInstance().init(activity);
        BCUser.getInstance().init();
        BCPay.getInstance().init();
    }

    /**
     * 是否存在第三方支付插件
     */
    public boolean hasThirdPay() {
        // Delegates wholly to BCPay, so the answer reflects whatever BCPay holds after init.
        return BCPay.getInstance().hasThirdPay();
    }

    public void onConfigurationChanged(Configuration configuration) {
        LOG.d("PAY", " BCSDK onConfigurationChanged");
    }

    public void onDestroy() {
        LOG.d("PAY", " BCSDK onDestroy");
    }

    public void onStart() {
        LOG.d("PAY", " BCSDK onStart");
    }

    public void onStop() {
        LOG.d("PAY", " BCSDK onStop");
    }

    public void onResume() {
        LOG.d("PAY", " BCSDK onResume");
    }

    public void onPause() {
        LOG.d("PAY", " BCSDK onPause");
    }

    public void onRestart() {
        LOG.d("PAY", " BCSDK onRestart");
    }

    public void onNewIntent(Intent intent) {
        LOG.d("PAY", " BCSDK onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.d("PAY", " BCSDK onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LOG.d("PAY", " BCSDK onRequestPermissionsResult requestCode=" + requestCode);
    }
}
