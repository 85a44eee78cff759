/*
 * Base of every request callback. RequestCall calls onBefore, then parseNetworkResponse off the
 * main thread, then onAfter followed by onResult or onFailure on the main looper. onBefore and
 * onAfter show and hide a loading dialog on SDKManager's current activity, unless needShowLoading
 * is overridden to return false. Subclasses decide how the body is read and how results and
 * failures are passed on.
 */
package com.bradalix.sdk.framework.okhttp.callback;

import android.app.Activity;

import com.bradalix.sdk.SDKManager;
import com.garvefen.sdk.dialog.LoadingDialog;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Common base of the request callbacks. RequestCall runs parseNetworkResponse on OkHttp's thread
 * and everything else on the main looper.
 */
public abstract class Callback<T> {

    /**
     * 请求期间是否显示加载框
     */
    protected boolean needShowLoading() {
        return true;
    }

    public void onBefore(int id) {
        if (needShowLoading()) {
            // With no current activity, no dialog is shown, but the request still runs.
            Activity activity = SDKManager.getInstance().getActivity();
            if (activity != null) {
                LoadingDialog.show(activity);
            }
        }
    }

    /**
     * onAfter also runs on failure, so the dialog is hidden however the request ends.
     */
    public void onAfter(int id) {
        if (needShowLoading()) {
            Activity activity = SDKManager.getInstance().getActivity();
            if (activity != null) {
                LoadingDialog.hide(activity);
            }
        }
    }

    /**
     * Reads a successful (2xx) response; called on OkHttp's thread.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onResult(T result, int id);

    /**
     * @param code the HTTP status, or 0 when no answer came
     */
    public abstract void onFailure(Call call, int code, Exception e, int id);

    /**
     * Falls back to toString when the exception has no message, so callers always get some text.
     */
    static String messageOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
