/*
 * Operations the SDK exposes to a game: init with a callback, login, logout, account switching,
 * payment, role reporting, binding, sharing, chat and exit. It also carries the host activity's
 * lifecycle and result hooks, which the game forwards one-to-one.
 */
package com.bradalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.bean.SDKShareParam;
import com.bradalix.sdk.wechat.BindListener;
import com.bradalix.sdk.wechat.ShareListener;

/**
 * SDK对外接口
 */
public interface SdkApi {

    void onConfigurationChanged(Configuration configuration);

    void onDestroy();

    void onStart();

    void onStop();

    void init(Activity activity, SDKCallBack sdkCallBack);

    void exit();

    /**
     * These two report through their own listeners, since SDKCallBack has no binding or sharing
     * callbacks.
     */
    void bindWeChat(BindListener bindListener);

    void share(SDKShareParam sdkShareParam, ShareListener shareListener);

    void onResume();

    void login();

    void onPause();

    void onRestart();

    void onNewIntent(Intent intent);

    void logout();

    void pay(SDKPayParam sdkPayParam);

    void switchAccount();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void submitGameAccount(SDKGameAccountParam gameAccountParam);

    /**
     * The only call that takes a plain URL string rather than a bean or a listener.
     */
    void openChat(String gameUrl);
}
