/*
 * Holds the update response: server hosts, the resource CDN, APK URL, version and size, and an
 * update flag; two getters derive values rather than returning the raw field.
 */
package com.garvefen.sdk.bean;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class UpdateInfo {
    private String wss_host;
    private String resources_cdn;
    private String resources_apk;
    private String api_host;
    private boolean is_update;
    private String version_code;
    private String resources_apk_version;
    private long apk_size;

    public String getApi_host() {
        return api_host;
    }

    /**
     * The name comes from the parsed version, so "7" gives 7_update.apk in the app's external
     * cache directory, and an empty or non-numeric version gives 1_update.apk.
     */
    public File getApkFile(Context context) {
        return new File(context.getExternalCacheDir(), getResources_apk_version() + "_update.apk");
    }

    public long getApk_size() {
        return apk_size;
    }

    public String getResources_apk() {
        return resources_apk;
    }

    /**
     * Falls back to 1 when the string is null, empty or not an integer: "12" gives 12, "12a" gives
     * 1.
     */
    public int getResources_apk_version() {
        int ret = 1;
        try {
            if (!TextUtils.isEmpty(resources_apk_version)) {
                ret = Integer.parseInt(resources_apk_version);
            }
        } catch (NumberFormatException e) {
        }
        return ret;
    }

    public String getResources_cdn() {
        // Appends a trailing slash once and stores it, so "res" becomes "res/" and later calls
        // return it unchanged.
        if (!resources_cdn.endsWith("/")) {
            resources_cdn += "/";
        }
        return resources_cdn;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getWss_host() {
        return wss_host;
    }

    public boolean isIs_update() {
        return is_update;
    }

    public void setApi_host(String api_host) {
        this.api_host = api_host;
    }

    public void setApk_size(long apk_size) {
        this.apk_size = apk_size;
    }

    public void setIs_update(boolean is_update) {
        this.is_update = is_update;
    }

    public void setResources_apk(String resources_apk) {
        this.resources_apk = resources_apk;
    }

    public void setResources_apk_version(String resources_apk_version) {
        this.resources_apk_version = resources_apk_version;
    }

    public void setResources_cdn(String resources_cdn) {
        this.resources_cdn = resources_cdn;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public void setWss_host(String wss_host) {
        this.wss_host = wss_host;
    }
}
