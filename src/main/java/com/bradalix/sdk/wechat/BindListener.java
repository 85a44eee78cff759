/*
 * Result of one WeChat bind request; at most one method fires.
 */
package com.bradalix.sdk.wechat;

/**
 * 微信绑定结果
 */
public interface BindListener {

    /**
     * @param code 微信授权 code，由服务端换取用户信息
     */
    void onSuccess(String code);

    void onError();
}
