package com.bradalix.sdk.bean;

import java.util.List;

public class UserInfo {

    private String uid;
    private String token;
    private String create_time;
    private List<ReportRequiteBean> report_requite;
    private String identity;
    private String real_name;
    private String age;
    private String account;
    private String third_age;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public List<ReportRequiteBean> getReport_requite() {
        return report_requite;
    }

    public void setReport_requite(List<ReportRequiteBean> report_requite) {
        this.report_requite = report_requite;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getThird_age() {
        return third_age;
    }

    public void setThird_age(String third_age) {
        this.third_age = third_age;
    }

    public static class ReportRequiteBean {

        private String update_at;
        private String repot_role;
        private String type;

        public String getUpdate_at() {
            return update_at;
        }

        public void setUpdate_at(String update_at) {
            this.update_at = update_at;
        }

        public String getRepot_role() {
            return repot_role;
        }

        public void setRepot_role(String repot_role) {
            this.repot_role = repot_role;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
