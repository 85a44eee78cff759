/*
 * Shows a web page in a dialog whose size and anchor depend on screen orientation, with a
 * JavaScript bridge, a progress bar and file-chooser support. A static field tracks one dialog at
 * a time. showActivity dismisses any current dialog, builds a new one, and loads the URL with
 * game, channel and user query parameters. The bridge stays attached only while navigation stays
 * on the host of the first loaded URL. Dismissal clears the web view and the activity-result hook,
 * and releases the static reference.
 */
package com.bradalix.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.android.widgets.X5WebView;
import com.bradalix.sdk.common.Constants;
import com.bradalix.sdk.framework.luban.LuBanUtils;
import com.bradalix.sdk.js.JavascriptBridge;
import com.bradalix.sdk.ui.floatview.AssistiveTouchController;
import com.bradalix.sdk.ui.presenter.DialogPresenter;
import com.bradalix.sdk.util.ChannelUtil;
import com.bradalix.sdk.util.FileChooserHelper;
import com.bradalix.sdk.util.FileUtil;
import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.util.MResource;
import com.bradalix.sdk.util.PreferenceUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

/**
 * <pre>
 * desc   : activity
 * </pre>
 */
public class ActivityDialog extends BaseDialog {
    private static final String TAG = "ActivityDialog";
    private X5WebView webView;
    private View rootView;
    private View contentView;
    /**
     * The dialog that showActivity last built. dismiss resets it only while it is still this
     * instance, so dismissing an older dialog cannot clear a newer one.
     */
    private static ActivityDialog currentDialog;
    private ProgressBar progressBar;
    private JavascriptBridge javascriptBridge;
    /**
     * Host of the URL actually loaded by loadUrlAndShow, after the default is applied.
     * updateBridge compares every navigation against it.
     */
    private String pageHost;

    private ActivityDialog(Activity activity, double width, String position) {
        super(activity, MResource.getStyleId(activity, "lt_dialog_activity_style"));
        int windowWidth;
        int windowHeight;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            windowWidth = display.getWidth();
            windowHeight = display.getHeight();
        } else {
            windowWidth = 0;
            windowHeight = 0;
        }
        int screenOrientation = activity.getResources().getConfiguration().orientation;
        // contentView must already be bound by this point, because its layout params are read and
        // rewritten here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.gravity = Gravity.START;
            if (getWindow() != null) {
                getWindow().setWindowAnimations(MResource.getStyleId(context, "lt_left_anim_style"));
            }

            // The landscape width is a fraction of the screen height, not the width. A height of
            // 1080 with width 0.6 gives 648 px, and the panel fills the full height.
            params.width = (int) (windowHeight * width);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (!TextUtils.isEmpty(position)) {
                // Gravity starts at START with the left animation. "middle" centres the panel,
                // "right" moves it to the end, and any other value keeps the start placement.
                switch (position) {
                    case "middle":
                        params.gravity = Gravity.CENTER;
                        break;
                    case "left":
                        params.gravity = Gravity.START;
                        if (getWindow() != null) {
                            getWindow().setWindowAnimations(MResource.getStyleId(context, "lt_left_anim_style"));
                        }
                        break;
                    case "right":
                        params.gravity = Gravity.END;
                        if (getWindow() != null) {
                            getWindow().setWindowAnimations(MResource.getStyleId(context, "lt_right_anim_style"));
                        }
                        break;
                }
            }
        } else {

            params.gravity = Gravity.BOTTOM;

            params.width = windowWidth;

            // In portrait the panel spans the full width at the bottom and is 1.25 times as tall
            // as it is wide, so a width of 1080 gives 1350.
            params.height = (int) (windowWidth * 1.25);
            if (getWindow() != null) {
                getWindow().setWindowAnimations(MResource.getStyleId(context, "lt_bottom_anim_style"));
            }
        }
        contentView.setLayoutParams(params);
    }

    public static boolean isActivityShowing() {
        return currentDialog != null && currentDialog.isShowing();
    }

    public static void dismissActivity() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing() && currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    private void loadUrlAndShow(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            url += (url.contains("?") ? "&" : "?") + "game_id=" + Constants.getGameId(context) + "&channel_id=" + ChannelUtil.getChannelId(context)
                    + "&uid=" + PreferenceUtil.getInstance().getUid();
        } else {
            url = "http://www.sdk-portal.example";
        }
        pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
        // While this dialog is open, activity results reported through SDKManager go to
        // FileChooserHelper, which completes the pending file chooser. dismiss sets the listener
        // back to null.
        SDKManager.getInstance().setActivityResultListener(new SDKManager.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                FileChooserHelper.handleActivityResult(context, requestCode, resultCode, data);
            }
        });
        show();
    }

    /**
     * Attaches the bridge when the target host equals pageHost, ignoring case, and removes it
     * otherwise. A null URL, or one without a host, also removes it, so pages on other hosts never
     * see JSObjHandlers.
     */
    private void updateBridge(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null && host.equalsIgnoreCase(pageHost)) {
            webView.addJavascriptInterface(javascriptBridge, "JSObjHandlers");
        } else {
            webView.removeJavascriptInterface("JSObjHandlers");
        }
    }

    @Override
    public int getLayoutId() {
        return getLayoutResId("ltsdk_dialog_activity");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the LuBanUtils working path and stops routing activity results to this dialog
        // before the web view is torn down.
        FileUtil.delete(new File(LuBanUtils.getPath(context)));
        SDKManager.getInstance().setActivityResultListener(null);
        webView.clearHistory();
        webView.clearCache(true);
        // Loading a blank page replaces the current page once its history and cache are cleared.
        webView.loadUrl("about:blank");
        AssistiveTouchController.hide();
        if (currentDialog == this) {
            currentDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only a tap on the root layout closes the dialog. contentView shares this listener but
        // matches no branch, so taps on the panel are absorbed instead of reaching the root.
        if (v.getId() == rootView.getId()) {
            dismissActivity();
        }
    }

    public static void showActivity(double width, String position, String url) {
        Activity activity = SDKManager.getInstance().getActivity();
        // Nothing happens when there is no usable activity. Otherwise any showing dialog is closed
        // first, and a newly built dialog always takes its place.
        if (activity != null && !activity.isFinishing()) {
            dismissActivity();
            currentDialog = new ActivityDialog(activity, width, position);
            if (!currentDialog.isShowing()) {
                currentDialog.loadUrlAndShow(url);
            }
        }
    }

    @Override
    public void bindViews(View view) {
        rootView = view.findViewById(getIdResId("bc_activity_root_layout"));
        rootView.setOnClickListener(this);
        contentView = view.findViewById(getIdResId("bc_activity_layout"));
        contentView.setOnClickListener(this);
        webView = view.findViewById(getIdResId("bc_activity_webview"));
        progressBar = view.findViewById(getIdResId("bc_activity_progressBar"));

        // The bridge is attached up front for the first page, and later navigations go through
        // updateBridge.
        javascriptBridge = new JavascriptBridge(this, webView);
        webView.addJavascriptInterface(javascriptBridge, "JSObjHandlers");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden from 95 percent on, so it can disappear before the page
                // reports 100.
                if (newProgress >= 95) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept in a static field of FileChooserHelper until the activity
                // result arrives. Returning true tells the web view that the chooser is handled
                // here.
                FileChooserHelper.filePathCallback = filePathCallback;
                LOG.e(TAG, "onShowFileChooser --------> ");
                FileChooserHelper.launchFileChooser(context);
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                FileChooserHelper.uploadMessage = valueCallback;
                LOG.e(TAG, "openFileChooser --------> ");
                FileChooserHelper.launchFileChooser(context);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Refuse pages whose certificate cannot be verified
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The bridge is updated before loading. Returning true keeps the web view from
                // loading the URL itself, so every in-page navigation passes through this check.
                updateBridge(url);
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    @Override
    protected DialogPresenter createPresenter() {
        // This dialog uses no presenter.
        return null;
    }
}
