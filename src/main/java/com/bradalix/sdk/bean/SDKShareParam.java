package com.bradalix.sdk.bean;

/**
 * 微信分享参数
 */
public class SDKShareParam {

    private String title;
    private String description;
    private String url;
    /** 缩略图：base64 或本地路径，可为空 */
    private String image;
    /** 0 会话，1 朋友圈 */
    private int scene;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }
}
