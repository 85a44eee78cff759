package com.bradalix.sdk.bean;

import java.util.List;

public class PayConfig {

    private boolean enable_charge;
    private List<ListBean> config_info;

    public boolean is_enable_charge() {
        return enable_charge;
    }

    public void setEnable_charge(boolean enable_charge) {
        this.enable_charge = enable_charge;
    }

    public List<ListBean> getConfig_info() {
        return config_info;
    }

    public void setConfig_info(List<ListBean> config_info) {
        this.config_info = config_info;
    }

    public static class ListBean {

        private String id;
        private String pay_type;
        private String image;
        private String name;
        private Integer is_default;
        private Integer count;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPay_type() {
            return pay_type;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getIs_default() {
            return is_default;
        }

        public void setIs_default(Integer is_default) {
            this.is_default = is_default;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }
    }
}
