/*
 * Gift entry whose image URL and title are read-only; clickState is the only settable field and is
 * false until set.
 */
package com.bradalix.sdk.bean;

public class GiftBagInfo {

    private String image_url;
    private String gift_title;
    private boolean clickState;

    public String getImage_url() {
        return image_url;
    }

    public String getGift_title() {
        return gift_title;
    }

    public boolean isClickState() {
        return clickState;
    }

    public void setClickState(boolean clickState) {
        this.clickState = clickState;
    }
}
