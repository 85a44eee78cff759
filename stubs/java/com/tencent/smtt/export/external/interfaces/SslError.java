// Stand-in for Tencent X5 WebView (com.tencent.smtt.export.external.interfaces.SslError):
// only the members this app calls (none: it is only passed to WebViewClient.onReceivedSslError).
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
