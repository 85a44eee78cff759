/*
 * Implements the account contract by checking inputs locally, then handing off to the login
 * manager or to AccountApi requests whose results are passed to the caller's callback. The local
 * checks stop at the first failure and report it with code 1, or with a message only for
 * phone-info callbacks, without any network call. Successful login, real-name and registration
 * responses are saved to PreferenceUtil before the caller is notified, so the stored user data
 * already matches what the callback receives.
 */
package com.bradalix.sdk.contract.impl;

import android.text.TextUtils;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.PhoneInfo;
import com.bradalix.sdk.bean.UserInfo;
import com.bradalix.sdk.contract.ActionCallback;
import com.bradalix.sdk.common.AccountApi;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.framework.okhttp.callback.StringCallback;
import com.bradalix.sdk.contract.AccountService;
import com.bradalix.sdk.util.PreferenceUtil;

public class AccountServiceImpl implements AccountService {

    @Override
    public void openPage(ActionCallback actionCallback) {
        SDKManager.getInstance().getLoginManager().openUserPage(actionCallback);
    }

    /**
     * After the checks it calls the login manager's loginByPhone with the same phone and code, so
     * the result comes from there. If agree is false, it stops with the agreement message before
     * any request.
     */
    @Override
    public void registerByPhone(String phone, String verifyCode, boolean agree, UserCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onError(1,"手机号不能为空！");
        } else if (TextUtils.isEmpty(verifyCode)) {
            callback.onError(1,"验证码不能为空！");
        } else if (!agree) {
            callback.onError(1,"您未阅读并同意\n《用户注册服务协议》");
        } else {
            SDKManager.getInstance().getLoginManager().loginByPhone(phone, verifyCode, callback);
        }
    }

    /**
     * Only emptiness is checked here. The caller's callback goes straight to the login manager,
     * which reports the actual outcome.
     */
    @Override
    public void loginByAccount(String account, String password, UserCallback userCallback) {
        if (TextUtils.isEmpty(account)) {
            userCallback.onError(1,"账号不能为空！");
        } else if (TextUtils.isEmpty(password)) {
            userCallback.onError(1,"密码不能为空！");
        } else {
            SDKManager.getInstance().getLoginManager().loginByAccount(account, password, userCallback);
        }
    }

    /**
     * The server response body is not read. On any success, a PhoneInfo is built from the phone
     * and code the caller passed.
     */
    @Override
    public void verifyPhoneCode(final String phone, final String code, final PhoneInfoCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onFailure("手机号不能为空！");
        } else if (TextUtils.isEmpty(code)) {
            callback.onFailure("验证码不能为空！");
        } else {
            AccountApi.verifyPhoneCode(phone, code, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onPhoneInfo(new PhoneInfo(phone, code));
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onFailure(message);
                }
            });
        }
    }

    /**
     * The phone must be exactly 11 characters, so a 10-character input stops with the length
     * message before any request. The content is not checked to be digits, and type is sent as
     * given.
     */
    @Override
    public void sendPhoneCode(final String phone, final String type, final PhoneInfoCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onFailure("手机号不能为空！");
        } else if (phone.length() != 11) {
            callback.onFailure("手机号长度错误！");
        } else {
            AccountApi.sendPhoneCode(phone, type, new JsonCallback<PhoneInfo>() {
                @Override
                public void onResponse(PhoneInfo response) {
                    callback.onPhoneInfo(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onFailure(message);
                }
            });
        }
    }

    /**
     * On success the returned user is stored before onUser is called. Server errors keep their own
     * code rather than the local code 1.
     */
    @Override
    public void verifyRealName(String realName, String idCard, final RealNameCallback resultCallback) {
        if (TextUtils.isEmpty(realName)) {
            resultCallback.onError(1,"姓名不能为空！");
        } else if (TextUtils.isEmpty(idCard)) {
            resultCallback.onError(1,"身份证号码不能为空！");
        } else {
            AccountApi.verifyRealName(realName, idCard, new JsonCallback<UserInfo>() {
                @Override
                public void onResponse(UserInfo userInfo) {
                    PreferenceUtil.getInstance().saveUserInfo(userInfo);
                    resultCallback.onUser(userInfo);
                }

                @Override
                public void onError(int errorCode, String message) {
                    resultCallback.onError(errorCode,message);
                }
            });
        }
    }

    /**
     * Two requests run in order: first the current user is fetched to learn its account, then
     * setPassword is sent for that account. A failure in either step reaches onError and ends the
     * chain. Length is counted in chars, so a 5-character password is refused and a 6-character
     * one passes. Unlike the login paths, the result is not saved to preferences.
     */
    @Override
    public void setPassword(final String password, final UserCallback callback) {
        if (TextUtils.isEmpty(password)) {
            callback.onError(1,"密码不能为空！");
        } else if (password.length() < 6) {
            callback.onError(1,"密码设置规则长度不能低于6位数！");
        } else {
            AccountApi.getCurrentUser(new JsonCallback<UserInfo>() {
                @Override
                public void onResponse(UserInfo response) {
                    AccountApi.setPassword(response.getAccount(), password, new JsonCallback<UserInfo>() {
                        @Override
                        public void onResponse(UserInfo response) {
                            callback.onUser(response);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            callback.onError(errorCode,message);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onError(errorCode,message);
                }
            });
        }
    }

    /**
     * There are no local checks: account is sent as given, and a server error is reduced to its
     * message.
     */
    @Override
    public void getPhoneInfo(String account, final PhoneInfoCallback callback) {
        AccountApi.getPhoneInfo(account, new JsonCallback<PhoneInfo>() {
            @Override
            public void onResponse(PhoneInfo response) {
                callback.onPhoneInfo(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * Unlike registerByPhone, this calls AccountApi directly and saves the returned user itself
     * before notifying the caller.
     */
    @Override
    public void loginByPhoneCode(String phone, String verifyCode, final UserCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onError(1,"手机号不能为空！");
        } else if (TextUtils.isEmpty(verifyCode)) {
            callback.onError(1,"验证码不能为空！");
        } else {
            AccountApi.loginByPhoneCode(phone, verifyCode, new JsonCallback<UserInfo>() {
                @Override
                public void onResponse(UserInfo response) {
                    PreferenceUtil.getInstance().saveUserInfo(response);
                    callback.onUser(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onError(errorCode,message);
                }
            });
        }
    }

    /**
     * Only the password is checked locally. Account, rePassword and phone are sent unvalidated,
     * and whether the two passwords match is not checked here.
     */
    @Override
    public void registerAccount(final String account, final String password, String rePassword, String phone, final UserCallback callback) {
        if (TextUtils.isEmpty(password)) {
            callback.onError(1,"密码不能为空！");
        } else if (password.length() < 6) {
            callback.onError(1,"设置密码规则，密码不能低于6位数！");
        } else {
            AccountApi.registerAccount(account, password, rePassword, phone, new JsonCallback<UserInfo>() {
                @Override
                public void onResponse(UserInfo response) {
                    PreferenceUtil.getInstance().saveUserInfo(response);
                    PreferenceUtil.getInstance().saveAccountAndPassword(account, password);
                    callback.onUser(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onError(errorCode,message);
                }
            });
        }
    }


}
