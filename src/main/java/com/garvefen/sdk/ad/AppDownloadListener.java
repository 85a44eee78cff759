package com.garvefen.sdk.ad;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.SendJsManager;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Forwards TopOn download events to JS as states carrying the ad info. Progress updates send
 * nothing.
 */
public class AppDownloadListener extends SendJsManager implements ATAppDownloadListener {


    private final AdInfo adInfo;

    public AppDownloadListener(EgretNativeAndroid nativeAndroid, AdInfo adInfo) {
        super(nativeAndroid);
        this.adInfo = adInfo;
    }

    /**
     * Sets the app name on the shared AdInfo before sending, so that object keeps the name for
     * every later report that uses it. The last string argument of each callback is taken as the
     * app name.
     */
    private void reportDownload(String state,String appName) {
        adInfo.setAppName(appName);
        sendData(state, adInfo);
    }

    @Override
    public void onDownloadFail(ATAdInfo atAdInfo, long l, long l1, String s, String s1) {
        reportDownload("download_failed",s1);
    }

    @Override
    public void onDownloadFinish(ATAdInfo atAdInfo, long l, String s, String s1) {
        reportDownload("download_finished",s1);
    }

    @Override
    public void onDownloadPause(ATAdInfo atAdInfo, long l, long l1, String s, String s1) {
        reportDownload("download_paused",s1);
    }

    @Override
    public void onDownloadStart(ATAdInfo atAdInfo, long l, long l1, String s, String s1) {
        reportDownload("download_active",s1);
    }

    @Override
    public void onDownloadUpdate(ATAdInfo atAdInfo, long l, long l1, String s, String s1) {

    }

    @Override
    public void onInstalled(ATAdInfo atAdInfo, String s, String s1) {
        reportDownload("installed",s1);
    }
}
