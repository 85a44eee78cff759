/*
 * Contract for an account plugin, including a query for which of its methods it supports.
 */
package com.bradalix.pay.virtual;

/**
 * 第三方账号插件接口
 */
public interface IUser {

    void login();

    void logout();

    void exit();

    /**
     * @param account 角色信息（JSON）
     */
    void gameAccount(String account);

    boolean isSupportMethod(String methodName);
}
