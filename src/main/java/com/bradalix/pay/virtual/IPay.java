/*
 * Contract for a payment plugin; pay receives the order and role data together.
 */
package com.bradalix.pay.virtual;

/**
 * 第三方支付插件接口
 */
public interface IPay {

    void pay(PayParams data);
}
