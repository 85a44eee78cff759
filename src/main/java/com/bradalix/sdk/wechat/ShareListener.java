/*
 * Result of one WeChat share request; at most one method fires.
 */
package com.bradalix.sdk.wechat;

/**
 * 微信分享结果
 */
public interface ShareListener {

    void onSuccess();

    void onError();
}
