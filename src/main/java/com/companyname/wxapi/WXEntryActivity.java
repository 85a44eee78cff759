/*
 * Receives WeChat's callback intents and hands them to the shared IWXAPI for parsing. Responses
 * are forwarded to WeChatManager.onResp, and the activity closes itself every time, so it never
 * stays on screen.
 */
package com.companyname.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradalix.sdk.wechat.WeChatManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页，OpenSDK 要求位于应用包名下的 wxapi 目录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent when the activity is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent the api cannot handle closes the activity at once.
        if (!WeChatManager.getInstance().getApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WeChatManager.getInstance().onResp(baseResp);
        finish();
    }
}
