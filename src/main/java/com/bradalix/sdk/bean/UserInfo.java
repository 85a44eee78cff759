/*
 * Account result that the login, registration, real-name and current-user calls in AccountApi
 * decode from the response data with Gson. Gson matches JSON keys to these field names as written,
 * such as real_name and report_requite. Most fields are read-only, while identity, real_name and
 * third_age can be set after decoding. Each ReportRequiteBean holds an update time, a role and a
 * type.
 */
package com.bradalix.sdk.bean;

import java.util.List;

public class UserInfo {

    private String uid;
    private String token;
    private String create_time;
    /**
     * Null rather than empty when the data object has no report_requite key, because Gson leaves
     * absent fields unset.
     */
    private List<ReportRequiteBean> report_requite;
    private String identity;
    private String real_name;
    private String age;
    private String account;
    private String third_age;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<ReportRequiteBean> getReport_requite() {
        return report_requite;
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

    public String getAccount() {
        return account;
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

        public String getRepot_role() {
            return repot_role;
        }

        public String getType() {
            return type;
        }
    }
}
