/*
 * Builds a POST RequestCall whose body is a URL-encoded form of the params, with headers taken
 * from the base class.
 */
package com.bradalix.sdk.framework.okhttp.builder;

import com.bradalix.sdk.framework.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;

/**
 * POST; params go into a form body.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are left out of the form and other values are stringified, so a time of
            // 12345L is sent as "12345".
            if (entry.getValue() != null) {
                body.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new RequestCall(newRequestBuilder().url(url).post(body.build()).build());
    }
}
