/*
 * Runs one built request asynchronously on the shared OkHttpClient and delivers the outcome
 * through a Callback. onBefore is posted to the main looper first. The response is then checked
 * and parsed on OkHttp's thread. Finally onAfter and onResult, or onAfter and onFailure, are
 * posted to the same looper, so callbacks never run on the network thread.
 */
package com.bradalix.sdk.framework.okhttp.request;

import android.os.Handler;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.framework.okhttp.OkHttpUtils;
import com.bradalix.sdk.framework.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request; execute runs it asynchronously and answers on the main looper.
 */
public class RequestCall {

    private static final String TAG = "RequestCall";

    private final Request request;
    /**
     * Always 0, and passed to every callback method.
     */
    private final int id = 0;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        LOG.d(TAG, request.method() + " " + request.url());
        // Posted before enqueue. The Handler runs posts in order, so onBefore runs before the
        // onAfter that is posted later.
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(id);
            }
        });
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(call, 0, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is treated as a failure with that status as its code, so a
                    // 404 gives onFailure code 404 and the body is not parsed.
                    if (!response.isSuccessful()) {
                        sendFailure(call, response.code(),
                                new IOException("request failed, code " + response.code()), callback);
                        return;
                    }
                    // Parsed here, off the main thread, so body reading and JSON decoding do not
                    // block the UI. An exception thrown while parsing becomes a failure with code
                    // 0.
                    final T result = callback.parseNetworkResponse(response, id);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            // onAfter runs before onResult, so the loading dialog is already gone
                            // when the result is handled.
                            callback.onAfter(id);
                            callback.onResult(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendFailure(call, 0, e, callback);
                } finally {
                    // Runs on every path, including the early return for a non-2xx status, so the
                    // response is always closed.
                    response.close();
                }
            }
        });
    }

    /**
     * Logs the failure, then posts onAfter and onFailure to the main looper. A code of 0 means no
     * usable HTTP answer was received.
     */
    private void sendFailure(final Call call, final int code, final Exception e, final Callback<?> callback) {
        LOG.e(TAG, request.url() + " onError:" + e);
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onAfter(id);
                callback.onFailure(call, code, e, id);
            }
        });
    }
}
