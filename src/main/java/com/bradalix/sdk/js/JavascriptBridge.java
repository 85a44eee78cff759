package com.bradalix.sdk.js;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.android.widgets.X5WebView;
import com.bradalix.sdk.ui.dialog.ActivityDialog;
import com.bradalix.sdk.util.ToastUtil;

/**
 * SDK网页通过 JSObjHandlers 调用的方法
 */
public class JavascriptBridge {
    private static final String TAG = "JavascriptBridge";
    private final ActivityDialog dialog;
    private final X5WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JavascriptBridge(ActivityDialog dialog, X5WebView webView) {
        this.dialog = dialog;
        this.webView = webView;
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
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 复制文字到剪贴板
     */
    @JavascriptInterface
    public void copy(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = webView.getContext();
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText("text", text));
                ToastUtil.show(context, "复制成功");
            }
        });
    }
}
