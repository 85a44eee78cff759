/*
 * Adapter over SDKCallBack that turns the string-based login callback into one carrying the stored
 * SDKLoginUser; subclasses implement the remaining callbacks.
 */
package com.bradalix.sdk;

import com.bradalix.sdk.bean.SDKLoginUser;
import com.bradalix.sdk.util.PreferenceUtil;

/**
 * 登录成功时回调完整的登录用户信息
 */
public abstract class NewSDKCallBack implements SDKCallBack {

    /**
     * The user has been saved before this is called, so it is read back from PreferenceUtil.
     */
    @Override
    public void loginSuccess(String uid, String token, String createTime) {
        // The uid, token and time arguments are ignored; null is passed to getSDKLoginUser.
        loginSuccess(PreferenceUtil.getInstance().getSDKLoginUser(null));
    }

    public abstract void loginSuccess(SDKLoginUser sdkLoginUser);
}
