/*
 * Read-only holder of a share's title, description, link and target scene. It has only getters,
 * and no setters or constructor that take values.
 */
package com.bradalix.sdk.bean;

/**
 * 微信分享参数
 */
public class SDKShareParam {

    private String title;
    private String description;
    private String url;
    /** 0 会话，1 朋友圈 */
    private int scene;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public int getScene() {
        return scene;
    }
}
