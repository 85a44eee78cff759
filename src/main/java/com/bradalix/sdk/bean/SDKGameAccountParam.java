/*
 * Role data the game reports and passes on to payment: type, id, name, level, server id and name,
 * creation time, money and experience. Every field has a getter and a setter and starts out null.
 * role_type and role_level are boxed, so an unset value stays null rather than 0, and unboxing it
 * throws.
 */
package com.bradalix.sdk.bean;

public class SDKGameAccountParam {

    private Integer role_type;
    private String role_id;
    private String role_name;
    private Integer role_level;
    private String server_id;
    private String server_name;
    /**
     * Creation time, money and experience are stored as strings, so no format or unit is enforced
     * here.
     */
    private String create_role_time;
    private String money;
    private String experience;

    public Integer getRole_type() {
        return role_type;
    }

    public void setRole_type(Integer role_type) {
        this.role_type = role_type;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public Integer getRole_level() {
        return role_level;
    }

    public void setRole_level(Integer role_level) {
        this.role_level = role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getCreate_role_time() {
        return create_role_time;
    }

    public void setCreate_role_time(String create_role_time) {
        this.create_role_time = create_role_time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }
}
