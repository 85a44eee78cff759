/*
 * Shows a web page under a title bar with a close button. The title comes from the "title" extra
 * and the URL from the "url" extra. When the "type" extra is 1, the "json" extra is parsed as a
 * PayResponse and its url is loaded instead. Views are found by name through MResource, so the
 * layout and ids must exist under those names in the host's resources.
 */
package com.bradalix.sdk.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.android.widgets.X5WebView;
import com.bradalix.sdk.bean.PayResponse;
import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.sdk.util.MResource;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页页面：协议页，或 type 为1时的订单支付页
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "WebViewActivity";
    private static final int TYPE_PAY = 1;
    private View closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getLayoutId(this, "ltsdk_activity_webview"));
        TextView titleView = findViewById(MResource.getId(this, "ltsdk_webview_title"));
        closeButton = findViewById(MResource.getId(this, "ltsdk_webview_close"));
        closeButton.setOnClickListener(this);
        X5WebView webView = findViewById(MResource.getId(this, "ltsdk_webview"));
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        titleView.setText(intent.getStringExtra("title"));
        String url = intent.getStringExtra("url");
        // A missing "type" extra defaults to 0, so the "url" extra is used.
        if (intent.getIntExtra("type", 0) == TYPE_PAY) {
            PayResponse payResponse = GsonUtil.json2Bean(intent.getStringExtra("json"), PayResponse.class);
            url = payResponse.getUrl();
        }
        LOG.d(TAG, "加载页面：" + url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // The id comparison matters only in principle, since the close button is the only view
        // that registers this listener.
        if (v.getId() == closeButton.getId()) {
            finish();
        }
    }
}
