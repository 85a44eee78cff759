/*
 * Shared state of the request builders: url, params and headers. Each setter returns the concrete
 * builder so calls can be chained, and newRequestBuilder turns the headers into an OkHttp
 * Request.Builder. Subclasses implement build, which places params into a query string or a form
 * body and wraps the request in a RequestCall.
 */
package com.bradalix.sdk.framework.okhttp.builder;

import com.bradalix.sdk.framework.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Self-typed base so that url/params/headers return the concrete builder.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    /**
     * LinkedHashMap keeps insertion order, so query or form fields go out in the order they were
     * put.
     */
    protected Map<String, Object> params = new LinkedHashMap<>();
    protected Map<String, Object> headers = new LinkedHashMap<>();

    /**
     * The cast holds as long as each subclass passes itself as T, as GetBuilder and
     * PostFormBuilder do.
     */
    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, Object> params) {
        // Copies the entries, so later changes to the caller's map do not reach the request.
        // Repeated calls merge, and a repeated key keeps the last value.
        this.params.putAll(params);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, Object> headers) {
        this.headers.putAll(headers);
        return (T) this;
    }

    protected Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            // addHeader appends rather than replaces, and each value is turned into text with
            // String.valueOf.
            builder.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder;
    }

    public abstract RequestCall build();
}
