/*
 * Starts an identifier SDK through MdidSdkHelper and logs the code it returns. The class also
 * serves as that SDK's listener, so the device OAID reaches the OaidCallback given to the
 * constructor. Call logInitResult first. The SDK then invokes OnSupport, which per the logged
 * message may happen later and on a worker thread.
 */
package com.bradalix.sdk;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    public interface OaidCallback {
        void onOaidResult(String oaid);
    }

    /**
     * May be null, so each delivery checks it before calling.
     */
    private OaidCallback callback;

    public MiitHelper(OaidCallback callback) {
        this.callback = callback;
    }

    private int initSdkHelper(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int initSdkLegacy(Context context) {
        return new MdidSdk().InitSdk(context, this);
    }

    /**
     * 执行sdk初始化，并输出错误码。
     * @param context 上下文
     */
    public void logInitResult(Context context) {
        // The code is only written to the log, never returned. Codes not listed below leave msg
        // empty, so only the raw number is logged.
        int errCode = initSdkHelper(context);
        String msg = "";
        switch (errCode) {
            case 1008612:
                msg = "不支持的设备";
                break;
            case 1008613:
                msg = "加载配置文件出错";
                break;
            case 1008611:
                msg = "不支持的设备厂商";
                break;
            case 1008614:
                msg = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
                break;
            case 1008615:
                msg = "反射调用出错";
                break;
            default:
                break;
        }
        Log.d("MiitHelper", "return value: " + String.valueOf(errCode));
        Log.d("MiitHelper", "return msg: " + msg);
    }

    /**
     * 获得设备的OAID
     *
     * @param supplier: 提供获得OAID的接口
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier returns without notifying the callback, so the caller receives no result
        // at all. A failing getOAID instead delivers an empty string.
        if (supplier == null) {
            return;
        }
        try {
            String oaid = supplier.getOAID();
            if (this.callback != null) this.callback.onOaidResult(oaid);
        } catch (Exception e) {
            if (this.callback != null) this.callback.onOaidResult("");
        }
    }
}
