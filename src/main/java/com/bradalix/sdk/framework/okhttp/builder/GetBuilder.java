/*
 * Builds a GET RequestCall. The params are appended to url as query parameters in insertion order,
 * and the headers come from the base class.
 */
package com.bradalix.sdk.framework.okhttp.builder;

import com.bradalix.sdk.framework.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * GET; params go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, so build fails before
        // any request is made. Query parameters already in url are kept.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are dropped and other values are stringified: page=2 appends page=2 to
            // the query.
            if (entry.getValue() != null) {
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new RequestCall(newRequestBuilder().url(urlBuilder.build()).get().build());
    }
}
