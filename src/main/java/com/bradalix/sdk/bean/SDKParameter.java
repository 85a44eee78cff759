/*
 * Bundles the activity and callback given at init so they travel together; both are fixed at
 * construction.
 */
package com.bradalix.sdk.bean;

import android.app.Activity;

import com.bradalix.sdk.SDKCallBack;

/**
 * SDK初始化参数
 */
public class SDKParameter {

    private Activity activity;
    private SDKCallBack sdkCallBack;

    public SDKParameter(Activity activity, SDKCallBack sdkCallBack) {
        this.activity = activity;
        this.sdkCallBack = sdkCallBack;
    }

    public Activity getActivity() {
        return activity;
    }

    public SDKCallBack getSdkCallBack() {
        return sdkCallBack;
    }
}
