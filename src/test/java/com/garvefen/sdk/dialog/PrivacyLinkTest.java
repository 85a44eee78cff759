/*
 * Checks that the privacy dialog's text has exactly one clickable span, covering the agreement
 * title, and that clicking it starts WebViewActivity. The test then builds that activity from the
 * captured intent and checks its title and the URL its WebView loaded: the test server's base URL
 * plus wap/agreement.
 */
package com.garvefen.sdk.dialog;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.MainActivity;
import com.bradalix.sdk.android.activity.WebViewActivity;
import com.companyname.Screen;
import com.companyname.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The agreement link in the privacy dialog opens the agreement page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyLinkTest {

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        ActivityController<MainActivity> app = Screen.startApp();
        TextView content = (TextView) Screen.find("first_content");
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("《服务协议和隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // onClick is called directly, as a tap on the span would call it.
        links[0].onClick(content);

        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Under Robolectric a started activity is only recorded, so the page is built and set up
        // from the captured intent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("《服务协议和隐私政策》", ((TextView) Screen.find("ltsdk_webview_title")).getText().toString());
        WebView webView = (WebView) Screen.find("ltsdk_webview");
        // The WebView shadow records the last URL passed to loadUrl, so the check needs no
        // network.
        assertEquals(TestServer.get().baseUrl() + "wap/agreement", shadowOf(webView).getLastLoadedUrl());
    }
}
