/*
 * Declares the account operations the SDK offers: opening the user page, registering and logging
 * in by phone or password, sending and checking phone codes, real-name checks and setting a
 * password. None of them returns a value. Each reports back asynchronously through a callback, and
 * both input errors and server errors arrive through the callback's failure method.
 */
package com.bradalix.sdk.contract;

import com.bradalix.sdk.bean.PhoneInfo;
import com.bradalix.sdk.bean.UserInfo;

public interface AccountService {

    void openPage(ActionCallback actionCallback);

    void registerByPhone(String phone, String verifyCode, boolean agree, UserCallback callback);

    void loginByAccount(String account, String password, UserCallback callback);

    void verifyPhoneCode(String phone, String code, PhoneInfoCallback callback);

    void sendPhoneCode(String phone, String type, PhoneInfoCallback callback);

    void verifyRealName(String realName, String idCard, RealNameCallback resultCallback);

    void setPassword(String password, UserCallback callback);

    void getPhoneInfo(String account, PhoneInfoCallback callback);

    void loginByPhoneCode(String phone, String verifyCode, UserCallback callback);

    void registerAccount(String account, String password, String rePassword, String phone, UserCallback callback);

    interface ResultCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    interface PhoneInfoCallback {
        void onPhoneInfo(PhoneInfo phoneInfo);

        void onFailure(String msg);
    }

    interface UserInfoCallback {
        void onUser(UserInfo userInfo);

        void onFailure(String msg);
    }

    interface RealNameCallback {
        void onUser(UserInfo userInfo);

        void onError(int code, String msg);
    }

    /**
     * Used by registration, login and password setup. It carries an int code with each error, and
     * the shown implementation uses 1 for its local input checks.
     */
    interface UserCallback {
        void onUser(UserInfo user);

        void onError(int code,String msg);
    }
}
