/*
 * Logged-in user's id, token, login time, identity, real name and age, all strings. Only uid has a
 * getter; the rest are write-only apart from toString.
 */
package com.bradalix.sdk.bean;

public class SDKLoginUser {

    private String uid;
    private String token;
    private String login_time;
    private String identity;
    private String real_name;
    private String age;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setAge(String age) {
        this.age = age;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, for example uid='null'.
        return "SDKLoginUser{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", login_time='" + login_time + '\'' +
                ", identity='" + identity + '\'' +
                ", real_name='" + real_name + '\'' +
                ", age='" + age + '\'' +
                '}';
    }
}
