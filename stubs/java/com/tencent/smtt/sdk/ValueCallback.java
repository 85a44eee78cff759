// Stand-in for Tencent X5 WebView (com.tencent.smtt.sdk.ValueCallback): only the members this app calls.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
