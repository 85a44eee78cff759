/*
 * Account name and password pair. There are no setters, and the no-argument constructor leaves
 * both values null.
 */
package com.bradalix.sdk.bean;

public class AccountPwdInfo {

    private String account;
    private String password;

    public AccountPwdInfo() {
    }

    public AccountPwdInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
