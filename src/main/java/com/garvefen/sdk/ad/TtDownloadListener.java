/*
 * Passes app-download progress from the ad SDK to the JS side. Each callback except onIdle stores
 * the reported app name on the shared AdInfo and sends that AdInfo under an event name through
 * sendData. Byte counts and file names are not forwarded.
 */
package com.garvefen.sdk.ad;

import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.SendJsManager;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * App下载监听
 */
public class TtDownloadListener extends SendJsManager implements TTAppDownloadListener {
    /**
     * Held by reference, so the app name written by onEvent stays on the caller's AdInfo after the
     * event.
     */
    private final AdInfo adInfo;

    public TtDownloadListener(AdInfo adInfo, EgretNativeAndroid nativeAndroid) {
        super(nativeAndroid);
        this.adInfo = adInfo;
    }

    private void onEvent(String event, String appName) {
        // The name from the latest callback overwrites any earlier one before the object is sent.
        adInfo.setAppName(appName);
        sendData(event, adInfo);
    }

    /**
     * The idle state sends no event to JS.
     */
    @Override
    public void onIdle() {

    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        onEvent("download_active", appName);

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        onEvent("download_failed", appName);

    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        onEvent("download_paused", appName);

    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        onEvent("download_finished", appName);

    }

    @Override
    public void onInstalled(String fileName, String appName) {
        onEvent("installed", appName);

    }
}
