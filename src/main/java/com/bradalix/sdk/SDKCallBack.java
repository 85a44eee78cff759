/*
 * Callbacks the game receives from the SDK. Each operation has a success form and a failure form,
 * and failures carry a code and a message. paySuccess returns the game's own order id.
 */
package com.bradalix.sdk;

/**
 * SDK回调接口
 */
public interface SDKCallBack {

    void initSuccess();

    void initFailed(int code, String msg);

    void chatSuccess();

    void chatFailed(int code, String msg);

    void gameAccountSuccess();

    void gameAccountFailed(int code, String msg);

    void loginSuccess(String uid, String token, String createTime);

    void loginFailed(int code, String msg);

    void logoutSuccess();

    void logoutFailed(int code, String msg);

    void exit();

    void paySuccess(String cpOrderId);

    void payFailed(int code, String msg);
}
