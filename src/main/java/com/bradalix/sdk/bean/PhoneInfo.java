/*
 * Phone number and code pair fixed at construction; the no-argument constructor leaves both null.
 */
package com.bradalix.sdk.bean;

public class PhoneInfo {

    private String phone;
    private String code;

    public PhoneInfo() {
    }

    public PhoneInfo(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }
}
