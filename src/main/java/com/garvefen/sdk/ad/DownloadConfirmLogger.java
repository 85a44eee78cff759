/*
 * Handles the ad SDK's download-confirmation prompt by confirming it straight away. The extra log
 * lines make each prompt's scene value and info URL visible in logcat.
 */
package com.garvefen.sdk.ad;

import android.app.Activity;
import android.util.Log;

import com.garvefen.sdk.bridge.SendJsManager;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 下载二次确认回调，记录日志后确认下载
 */
public class DownloadConfirmLogger extends SendJsManager implements DownloadConfirmListener {
    /**
     * Same tag as GdtAdListener, so one logcat filter shows the logs of both classes.
     */
    private static final String TAG = "QQADListener";

    public DownloadConfirmLogger(EgretNativeAndroid nativeAndroid) {
        super(nativeAndroid);
    }

    /**
     * Logs the request's int and string values, then lets the download start.
     */
    @Override
    public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack downloadConfirmCallBack) {
        Log.d(TAG, "onDownloadConfirm()");
        Log.d(TAG, "i=" + scenes);
        Log.d(TAG, "s=" + infoUrl);
        // Confirms every request without showing the user anything, so the download always goes
        // ahead.
        downloadConfirmCallBack.onConfirm();
    }
}
