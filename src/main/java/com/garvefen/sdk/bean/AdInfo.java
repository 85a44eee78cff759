/*
 * Holds one ad request's settings: code id, size, user id, media extra, app name, a display name
 * and a loading flag, with plain accessors apart from the name default.
 */
package com.garvefen.sdk.bean;

import android.text.TextUtils;

public class AdInfo {
    private String codeId;
    /**
     * Boxed so width and height stay null until their int setters are called, and toString prints
     * null for them.
     */
    private Integer width;
    private Integer height;
    private String userId;
    private String mediaExtra;
    private String appName;
    private String name;
    /**
     * Starts true when the object is created.
     */
    private boolean loadingFlag = true;

    public String getAppName() {
        return appName;
    }

    public String getCodeId() {
        return codeId;
    }

    public Integer getHeight() {
        return height;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    /**
     * An empty or null name is replaced by a fixed default and stored, so later calls and toString
     * show that default; before the first call toString prints the raw field.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = "穿山甲";
        }
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getWidth() {
        return width;
    }

    public boolean isLoadingFlag() {
        return loadingFlag;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLoadingFlag(boolean loadingFlag) {
        this.loadingFlag = loadingFlag;
    }

    public void setMediaExtra(String mediaExtra) {
        this.mediaExtra = mediaExtra;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "AdInfo{" +
                "name='" + name + '\'' +
                ", codeId='" + codeId + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", userId='" + userId + '\'' +
                ", mediaExtra='" + mediaExtra + '\'' +
                ", appName='" + appName + '\'' +
                '}';
    }
}
