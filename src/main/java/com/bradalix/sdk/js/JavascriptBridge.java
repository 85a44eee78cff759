/*
 * Exposes closeWindow to scripts on pages shown in ActivityDialog's web view. The call may arrive
 * off the main thread, so the dismiss is posted to the main looper.
 */
package com.bradalix.sdk.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.android.widgets.X5WebView;
import com.bradalix.sdk.ui.dialog.ActivityDialog;

/**
 * SDK网页通过 JSObjHandlers 调用的方法
 */
public class JavascriptBridge {
    private static final String TAG = "JavascriptBridge";
    private final ActivityDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JavascriptBridge(ActivityDialog dialog, X5WebView webView) {
        this.dialog = dialog;
    }

    /**
     * 关闭网页弹窗
     */
    @JavascriptInterface
    public void closeWindow() {
        LOG.d(TAG, "closeWindow");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main looper, so a repeated call, or one made after the dialog has
                // already closed, does nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
