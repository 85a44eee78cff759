/*
 * Carries the URL, package code and MD5 string for a downloadable APK, with plain getters and
 * setters and no checks on any value.
 */
package com.garvefen.sdk.bean;

public class DownLoadApkInfo {

    private String url;
    private String package_code;
    private String file_md5;

    public String getFile_md5() {
        return file_md5;
    }

    public String getPackage_code() {
        return package_code;
    }

    public String getUrl() {
        return url;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public void setPackage_code(String package_code) {
        this.package_code = package_code;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
