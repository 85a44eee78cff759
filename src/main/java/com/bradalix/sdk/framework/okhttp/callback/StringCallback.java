/*
 * Passes the whole response body as a string to onResponse without looking at any envelope.
 * Failures reach onError with the HTTP status, or 0, and the exception's message.
 */
package com.bradalix.sdk.framework.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Hands over the raw response body.
 */
public abstract class StringCallback extends Callback<String> {

    public abstract void onResponse(String response);

    public void onResponse(String response, int id) {
        onResponse(response);
    }

    public abstract void onError(int code, String msg);

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }

    @Override
    public void onResult(String result, int id) {
        onResponse(result, id);
    }

    @Override
    public void onFailure(Call call, int code, Exception e, int id) {
        onError(code, messageOf(e));
    }
}
