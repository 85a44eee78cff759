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
     * Shares GdtAdListener's tag, so these lines appear among its ad callbacks.
     */
    private static final String TAG2 = "QQADListener";

    public DownloadConfirmLogger(EgretNativeAndroid nativeAndroid) {
        super(nativeAndroid);
    }

    /**
     * Logs the request's int and string values, then lets the download start.
     */
    @Override
    public void onDownloadConfirm(Activity activity, int i, String s, DownloadConfirmCallBack downloadConfirmCallBack) {
        Log.d(TAG2, "onDownloadConfirm()");
        Log.d(TAG2, "i=" + i);
        Log.d(TAG2, "s=" + s);
        downloadConfirmCallBack.onConfirm();
    }
}
