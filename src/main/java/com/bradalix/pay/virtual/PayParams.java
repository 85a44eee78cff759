/*
 * Pairs the game's order parameters with its role parameters for a payment plugin's pay call. Both
 * references are fixed at construction and are null if the caller passes null.
 */
package com.bradalix.pay.virtual;

import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKPayParam;

/**
 * 传给第三方支付插件的订单与角色信息
 */
public class PayParams {

    private final SDKPayParam payParam;
    private final SDKGameAccountParam gameAccountParam;

    public PayParams(SDKPayParam payParam, SDKGameAccountParam gameAccountParam) {
        this.payParam = payParam;
        this.gameAccountParam = gameAccountParam;
    }

    public SDKPayParam getPayParam() {
        return payParam;
    }

    public SDKGameAccountParam getGameAccountParam() {
        return gameAccountParam;
    }
}
