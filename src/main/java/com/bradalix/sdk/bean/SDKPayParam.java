/*
 * Order parameters the game passes to pay: its own order id, the amount, goods id and description,
 * and an ext string. Every field has a setter and is null until set. The amount is a string, so no
 * number format is checked here.
 */
package com.bradalix.sdk.bean;

public class SDKPayParam {

    private String cp_order_id;
    private String amount;
    private String goods_id;
    private String goods_desc;
    private String ext;

    public String getCp_order_id() {
        return cp_order_id;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_desc() {
        return goods_desc;
    }

    public void setGoods_desc(String goods_desc) {
        this.goods_desc = goods_desc;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
