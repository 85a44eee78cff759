/*
 * Wraps outgoing messages for the script side as a map with a "state" key and, for sendData and
 * sendBoolean, a "data" key. sendToJs converts the map with GsonUtil.bean2Json and hands the
 * string to the native bridge under the "sendToJS" interface name. Nothing is thrown to callers: a
 * null bridge only logs the payload, and a bridge exception is logged and dropped.
 */
package com.garvefen.sdk.bridge;

import android.support.annotation.NonNull;

import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.pay.virtual.utils.LOG;

import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class SendJsManager {

    private static final String TAG = "SendJsManager";
    /**
     * May be null; sendToJs then logs each message and drops it.
     */
    protected final EgretNativeAndroid nativeAndroid;

    public SendJsManager(EgretNativeAndroid nativeAndroid) {
        this.nativeAndroid = nativeAndroid;
    }

    private HashMap<String, Object> buildStateMap(String state) {
        HashMap<String, Object> sendMap = new HashMap<>();
        sendMap.put("state", state);
        return sendMap;
    }

    public void sendState(@NonNull String state) {
        sendToJs(buildStateMap(state));
    }

    public void sendData(@NonNull String state, Object data) {
        HashMap<String, Object> sendMap = buildStateMap(state);
        sendMap.put("data", data);
        sendToJs(sendMap);
    }

    public void sendBoolean(@NonNull String state, boolean data) {
        HashMap<String, Object> sendMap = buildStateMap(state);
        sendMap.put("data", data);
        sendToJs(sendMap);
    }

    public void sendToJs(@NonNull Object data) {
        String jsonStr = GsonUtil.bean2Json(data);
        if (nativeAndroid == null) {
            LOG.d(TAG, "nativeAndroid为空:" + jsonStr);
            return;
        }
        LOG.d(TAG, "sendToJS:" + jsonStr);
        try {
            nativeAndroid.callExternalInterface("sendToJS", jsonStr);
        } catch (Exception e) {
            LOG.e(TAG, "sendToJS Exception:" + e.getMessage());
        }
    }
}
