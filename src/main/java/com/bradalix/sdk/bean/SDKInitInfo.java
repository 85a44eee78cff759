package com.bradalix.sdk.bean;

public class SDKInitInfo {

    private int assistive_touch;
    private int real_name_auth;
    private int prevention_of_addiction;

    public int getAssistive_touch() {
        return assistive_touch;
    }

    public void setAssistive_touch(int assistive_touch) {
        this.assistive_touch = assistive_touch;
    }

    public int getReal_name_auth() {
        return real_name_auth;
    }

    public void setReal_name_auth(int real_name_auth) {
        this.real_name_auth = real_name_auth;
    }

    public int getPrevention_of_addiction() {
        return prevention_of_addiction;
    }

    public void setPrevention_of_addiction(int prevention_of_addiction) {
        this.prevention_of_addiction = prevention_of_addiction;
    }
}
