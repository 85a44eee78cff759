package com.garvefen.sdk.ad;

import android.app.Activity;
import android.util.Log;

import com.garvefen.sdk.bridge.SendJsManager;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 下载二次确认回调，仅记录日志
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
     * Only logs the request's int and string values.
     */
    @Override
    public void onDownloadConfirm(Activity activity, int i, String s, DownloadConfirmCallBack downloadConfirmCallBack) {
        Log.d(TAG2, "onDownloadConfirm()");
        Log.d(TAG2, "i=" + i);
        Log.d(TAG2, "s=" + s);
    }
}
