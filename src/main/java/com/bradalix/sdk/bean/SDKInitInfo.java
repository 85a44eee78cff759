/*
 * Three int flags that are read-only and 0 unless filled from outside.
 */
package com.bradalix.sdk.bean;

public class SDKInitInfo {

    private int assistive_touch;
    private int real_name_auth;
    private int prevention_of_addiction;

    public int getAssistive_touch() {
        return assistive_touch;
    }

    public int getReal_name_auth() {
        return real_name_auth;
    }

    public int getPrevention_of_addiction() {
        return prevention_of_addiction;
    }
}
