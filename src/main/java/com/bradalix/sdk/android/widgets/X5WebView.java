/*
 * WebView subclass for the SDK's pages that enables JavaScript and DOM storage in both
 * constructors, so the settings apply whether the view is created in code or inflated from XML.
 */
package com.bradalix.sdk.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * SDK网页使用的WebView：开启JavaScript与DOM存储
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        initSettings();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
