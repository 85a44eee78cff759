/*
 * Process-wide holder of one OkHttpClient and one main-looper Handler, created lazily by the
 * synchronized getInstance. get and post are static and return a fresh builder on every call. The
 * builders produce a RequestCall, which uses getInstance to run the request on the shared client
 * and to post callbacks through the Handler.
 */
package com.bradalix.sdk.framework.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.bradalix.sdk.framework.okhttp.builder.GetBuilder;
import com.bradalix.sdk.framework.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the request builders; one OkHttpClient for the process, answers on the main
 * looper.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient okHttpClient;
    private final Handler delivery;

    private OkHttpUtils() {
        okHttpClient = new OkHttpClient();
        delivery = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Handler getDelivery() {
        return delivery;
    }
}
