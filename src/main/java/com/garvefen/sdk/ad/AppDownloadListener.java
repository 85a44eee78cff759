/*
 * Turns anythink app download callbacks into state reports. Each handled event stores the app name
 * on the AdInfo given at construction, then passes a state string and that AdInfo to the inherited
 * sendData. The AdInfo is the same object the creating ad listener holds, so the name stays on it
 * after the report.
 */
package com.garvefen.sdk.ad;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.SendJsManager;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class AppDownloadListener extends SendJsManager implements ATAppDownloadListener {


    private final AdInfo adInfo;

    public AppDownloadListener(EgretNativeAndroid nativeAndroid, AdInfo adInfo) {
        super(nativeAndroid);
        this.adInfo = adInfo;
    }

    /**
     * The name is written before sendData so the AdInfo that is sent carries this event's app
     * name.
     */
    private void reportDownload(String state,String appName) {
        adInfo.setAppName(appName);
        sendData(state, adInfo);
    }

    @Override
    public void onDownloadFail(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
        reportDownload("download_failed",appName);
    }

    @Override
    public void onDownloadFinish(ATAdInfo atAdInfo, long totalBytes, String fileName, String appName) {
        reportDownload("download_finished",appName);
    }

    @Override
    public void onDownloadPause(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
        reportDownload("download_paused",appName);
    }

    @Override
    public void onDownloadStart(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
        reportDownload("download_active",appName);
    }

    /**
     * Progress updates send nothing; only start, pause, finish, failure and install produce a
     * report.
     */
    @Override
    public void onDownloadUpdate(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onInstalled(ATAdInfo atAdInfo, String fileName, String appName) {
        reportDownload("installed",appName);
    }
}
