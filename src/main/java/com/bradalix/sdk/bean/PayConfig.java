package com.bradalix.sdk.bean;

import java.util.List;

/**
 * Payment configuration: whether charging is enabled, plus a list of payment options. The
 * primitive enable_charge defaults to false, while the options' is_default and count are boxed and
 * may be null.
 */
public class PayConfig {

    private boolean enable_charge;
    private List<ListBean> config_info;

    public boolean is_enable_charge() {
        return enable_charge;
    }

    public List<ListBean> getConfig_info() {
        return config_info;
    }

    public static class ListBean {

        private String id;
        private String pay_type;
        private String image;
        private String name;
        /**
         * Boxed, so unboxing a missing value throws NullPointerException.
         */
        private Integer is_default;
        private Integer count;

        public String getId() {
            return id;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public Integer getIs_default() {
            return is_default;
        }

        public Integer getCount() {
            return count;
        }
    }
}
