/*
 * Wraps one payment component from ComponentFactory behind a lazily created shared instance.
 * Callers get the instance, call init() to load the component, then call pay(). Until init() has
 * stored a component, pay() only logs an error and does nothing.
 */
package com.bradalix.pay.virtual.components;

import com.bradalix.pay.virtual.ComponentFactory;
import com.bradalix.pay.virtual.IPay;
import com.bradalix.pay.virtual.PayParams;
import com.bradalix.pay.virtual.utils.LOG;

/**
 * @Description BC支付SDK接口
 */

public class BCPay {

    private IPay payComponent; // 支付模块实例
    private static BCPay instance;// 单例模式
    
    private BCPay() {

    }

    /**
     * 单例模式获取SDK
     */
    public static BCPay getInstance() {
        // Created on the first call and reused afterwards, so the component stored by init() is
        // seen by every caller.
        if (null == instance) {
            instance = new BCPay();
        }
        return instance;
    }


    /**
     * 是否存在第三方支付插件
     */
    public boolean hasThirdPay() {
        if (payComponent == null) {
            LOG.e("PAY", " payComponent == null  ");
            return false;
        }
        return true;
    }


    /**
     * 初始化支付
     */
    public void init() {
        // Replaces any earlier component; if the factory gives null, hasThirdPay() stays false and
        // pay() does nothing.
        payComponent = (IPay) ComponentFactory.getInstance().initComponent(2);

    }

    /**
     * 支付
     */
    public void pay(PayParams data) {
        if (hasThirdPay()) {
            LOG.i("PAY", " BCPay payComponent.pay(data)  ...   ");
            // 如果有第三方 支付插件 则 通过其提供的 支付方式 来找用户进行付费
            payComponent.pay(data);

        }

    }


}
