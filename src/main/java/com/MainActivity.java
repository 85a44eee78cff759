/*
 * Runs the app's launch screen, then switches the same activity to the game page. onCreate checks
 * OpenGL ES support, notes any launch scheme, and shows a privacy agreement on a first launch
 * before asking for storage and phone permissions. Once those are handled, getAdConfig posts a
 * signed form, finds the splash entry in the reply, and initAd hands it to one of three ad
 * loaders. Each loader ends every outcome (dismiss, skip, timeout, no ad, error) in
 * goToMainActivity. The lifecycle, permission, result and key callbacks all forward to the shared
 * SDKHelper and GameHelper singletons and to the engine view.
 */
package com;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.garvefen.sdk.ApiUrls;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.GameHelper;
import com.garvefen.sdk.ad.GdtAdListener;
import com.garvefen.sdk.ad.TopOnAdListener;
import com.garvefen.sdk.ad.TouTiaoAdListener;
import com.garvefen.sdk.ad.TtDownloadListener;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bean.SendInfo;
import com.garvefen.sdk.bridge.Md5Signer;
import com.garvefen.sdk.dialog.AlertDialog2;
import com.garvefen.sdk.dialog.PrivacyDialog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.companyname.R;
import com.bradalix.permission.Action;
import com.bradalix.permission.AndPermission;
import com.bradalix.sdk.SDKHelper;
import com.bradalix.sdk.framework.okhttp.OkHttpUtils;
import com.bradalix.sdk.framework.okhttp.builder.PostFormBuilder;
import com.bradalix.sdk.framework.okhttp.callback.StringCallback;
import com.bradalix.sdk.util.GsonUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 闪屏页
 *
 */
public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    /**
     * Created only when the configured platform name matches the first case in initAd;
     * loadSplashAd relies on it being set first.
     */
    private TTAdNative mTTAdNative;
    /**
     * Assigned in onCreate after the splash layout is inflated; all three ad loaders render into
     * it.
     */
    private FrameLayout mSplashContainer;
    private SplashAD mSplashAD;
    private ATSplashAd mATSplashAd;
    /**
     * Created first in onCreate and passed to GameHelper when the main page is built; onPause and
     * onResume pause and resume it.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Below API 23 this always returns true, because runtime permissions do not exist there. An
     * empty list also returns true, since no entry can fail.
     */
    private boolean allPermissionsGranted(List<String> permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 获取广告配置互信息
     */
    private void getAdConfig() {

        // These fields, plus the sign computed from them, form the whole POST body sent to the
        // config URL.
        Map<String, Object> params = new HashMap<>();
        params.put("package_code", getPackageName());
        params.put("platform_code", "lt");
        params.put("game_type", 2);
        // Seconds rather than milliseconds, so 1234567 ms becomes 1234.
        params.put("time", System.currentTimeMillis() / 1000);
        params.put("os", "1");
        params.put("version", SdkUtils.getVersionCode(this));
        // The signature is computed before it is added to params, so the sign field is never part
        // of its own input.
        String sign = Md5Signer.getInstance().sign(params);
        Log.d(TAG, "getAdConfig sign=" + sign);
        params.put("sign", sign);

        // The reply is expected to be a JSON array of ad entries; anything else throws inside
        // onResponse.
        PostFormBuilder builder = OkHttpUtils.post().url(ApiUrls.getConfigUrl());
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getAdConfig response:" + response);
                try {
                    AdInfo adInfo = new AdInfo();
                    JSONArray jsonArray = new JSONArray(response);
                    // Stays true until an entry of type 5 is found, which marks the splash ad
                    // configuration.
                    boolean nofind = true;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The loop does not stop at a match, so with two type-5 entries the second
                        // one's name and code id are used.
                        if (jsonObject.optInt("type") == 5) {
                            adInfo.setName(jsonObject.optString("isp_name"));
                            adInfo.setCodeId(jsonObject.optString("ad_code_id"));
                            nofind = false;
                        }
                    }
                    // A matching entry starts the ad flow; without one, the main page opens
                    // straight away.
                    if (!nofind) {
                        initAd(adInfo); //有广告
                    } else {
                        Log.e(TAG, "没有闪屏广告参数");
                        goToMainActivity();
                    }
                } catch (Exception e) {
                    // Parse failures are sent to this callback's own onError with code 1, so bad
                    // JSON also falls through to the main page.
                    onError(1, "Exception:" + e.getMessage());
                }
            }

            @Override
            protected boolean needShowLoading() {
                return false;
            }

            @Override
            public void onError(int code, String msg) {
                // Network or server failures never block launch; they just skip the ad.
                Log.e(TAG, "getAdConfig onError:" + msg);
                goToMainActivity();
            }
        });
    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        // Replaces the splash layout with the game layout. Every ad outcome and every permission
        // path that continues ends here, so the splash container is gone after this call.
        setContentView(R.layout.activity_main);
        /** 游戏内容开始 */
        TextView loadTipsView = findViewById(R.id.loadTips);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // GameHelper must be given the activity and engine before bindProgress and before any
        // button sends a message through it.
        GameHelper.getInstance().init(this, nativeAndroid);
        GameHelper.getInstance().bindProgress(loadTipsView, progressBar);
        // Captured so the button7 handler can pass the activity to SdkUtils.readAsset from inside
        // the anonymous listener.
        final MainActivity activity = this;
        final EditText userIdInput = findViewById(R.id.userId);
        final EditText mediaExtraInput = findViewById(R.id.mediaExtra);
        // Each button builds a map whose "state" key names an action, serializes it with GsonUtil,
        // and passes the JSON string to GameHelper.sendToNative.
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("state", "ad_test");
                params.put("userId", userIdInput.getText().toString());
                params.put("mediaExtra", mediaExtraInput.getText().toString());
                GameHelper.getInstance().sendToNative(GsonUtil.bean2Json(params));
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("state", "qq_share");
                GameHelper.getInstance().sendToNative(GsonUtil.bean2Json(params));
            }
        });
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("state", "make_sign");
                params.put("key", "Constants.MAKE_SIGN");
                // data is stored as a JSON text string, so it is serialized as an escaped string
                // value rather than a nested object.
                params.put("data", "{\n" +
                        "\"ad_tt_app_id\": \"YOUR_TT_APP_ID\",\n" +
                        "\"rangers_app_id\": \"YOUR_RANGERS_APP_ID\",\n" +
                        "\"packageName\": \"com.bc.naoddrvip\"\n" +
                        "}");
                GameHelper.getInstance().sendToNative(GsonUtil.bean2Json(params));
            }
        });
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("state", "audio_add");
                GameHelper.getInstance().sendToNative(GsonUtil.bean2Json(params));
            }
        });
        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("state", "audio_sub");
                GameHelper.getInstance().sendToNative(GsonUtil.bean2Json(params));
            }
        });
        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("state", "ad_banner_close");
                GameHelper.getInstance().sendToNative(GsonUtil.bean2Json(params));
            }
        });
        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("state", "system_send");
                // The image is read from the bundled asset base64.txt and sent as a SendInfo
                // object tagged with type jpg.
                SendInfo sendInfo = new SendInfo();
                sendInfo.setType("jpg");
                sendInfo.setBase64(SdkUtils.readAsset(activity, "base64.txt"));
                params.put("data", sendInfo);
                GameHelper.getInstance().sendToNative(GsonUtil.bean2Json(params));
            }
        });
        /** 游戏内容结束 */
    }

    /**
     * 根据广告平台名称加载对应的开屏广告，未知平台直接进入主页面
     *
     * @param adInfo 广告配置
     */
    private void initAd(AdInfo adInfo) {
        // The platform name comes from the config entry's isp_name. Any name not matched by a case
        // skips the ad and opens the main page.
        switch (adInfo.getName()) {
            case "穿山甲":
                //step2:创建TTAdNative对象,用于调用广告相关的api
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
                loadSplashAd(adInfo);
                break;
            case "优量汇":
                initQQAd(adInfo);
                break;
            case "topOn":
                initTopOnAd(adInfo);
                break;
            default:
                goToMainActivity();
                break;

        }
    }

    private void initQQAd(final AdInfo adInfo) {

        Log.d(TAG, "优量汇:");
        Log.d(TAG, "mTTAdInfo:" + adInfo.toString());

        // These views are looked up in the splash layout, which is still shown at this point
        // because goToMainActivity has not run yet.
        View skipContainer = this.findViewById(R.id.skip_view);
        final TextView skipText = this.findViewById(R.id.skip_view_text);
        GdtAdListener listener = new GdtAdListener(this, null, adInfo) {
            @Override
            public void onADDismissed() {
                Log.d(TAG, "onADDismissed()");
                goToMainActivity();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                super.onADTick(millisUntilFinished);
                // Integer division truncates the remaining milliseconds. For example,
                // 2999 gives "2S".
                String text = getString(R.string.click_to_skip) + " " +
                        millisUntilFinished / 1000 + "S";
                skipText.setText(text);
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                super.onADLoaded(expireTimestamp);
                // The skip control is made visible only once an ad has loaded, so it never shows
                // when no ad arrives.
                skipContainer.setVisibility(View.VISIBLE);
                if (mSplashAD.getExt() != null) {
                    Log.d(TAG, "onADLoaded():" + mSplashAD.getExt().toString());
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(TAG, "onNoAD():" + adError.getErrorMsg());
                goToMainActivity();
            }
        };
        // The skip view is given to the SplashAD so it can serve as the ad's skip control; the
        // shared SdkUtils.timeoutMillis bounds the fetch.
        mSplashAD = new SplashAD(this, skipContainer, adInfo.getCodeId(), listener, SdkUtils.timeoutMillis);
        // Fetching and showing happen in one call; the listener above handles dismissal, ticks,
        // load and no-ad.
        mSplashAD.fetchAndShowIn(mSplashContainer);
    }

    private void initTopOnAd(AdInfo adInfo) {
        Log.d(TAG, "TopOn");
        Log.d(TAG, "mTTAdInfo:" + adInfo.toString());
        final Activity activity = this;
        // mATSplashAd is assigned before loadAd runs, so onAdLoaded can call show on it.
        mATSplashAd = new ATSplashAd(this, adInfo.getCodeId(), null, new TopOnAdListener(this, null, adInfo) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "onAdLoaded()");
                // Loading and showing are separate here: the ad is rendered into the splash
                // container only after the load callback fires.
                mATSplashAd.show(activity, mSplashContainer);
            }

            @Override
            public void onNoAdError(com.anythink.core.api.AdError adError) {
                super.onNoAdError(adError);
                Log.d(TAG, "onNoAdError()" + adError.getCode());
                // A failed load sends the user to the main page, as a dismissal does below.
                goToMainActivity();
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, IATSplashEyeAd splashEyeAd) {
                super.onAdDismiss(entity, splashEyeAd);
                Log.d(TAG, "onAdDismiss()");
                goToMainActivity();
            }
        }, SdkUtils.timeoutMillis);
        mATSplashAd.loadAd();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to both helpers, SDKHelper first and then GameHelper.
        SDKHelper.onActivityResult(requestCode, resultCode, data);
        GameHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKHelper.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The engine is paused before the helpers and analytics are told the activity paused;
        // onResume resumes it in the same order.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
        SDKHelper.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKHelper.onRestart();
        GameHelper.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
        SDKHelper.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKHelper.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is created before anything else so its OpenGL ES check can stop the launch
        // early.
        nativeAndroid = new EgretNativeAndroid(this);
        // On failure only a toast is shown and onCreate returns, so no layout is set and neither
        // the ad nor the game flow starts.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        setContentView(R.layout.activity_splash);
        // A launch URI with a non-empty scheme is reported to GameHelper; its value is only
        // logged.
        Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            String scheme = intentUri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                Log.d(TAG, "Scheme=" + scheme);
                GameHelper.getInstance().onBrowserScheme();
            }
        }

        mSplashContainer = findViewById(R.id.splash_container);
        // Returning users who already agreed go to the permission step and then the ad config; a
        // first launch shows the agreement, and accepting it leads to the permission step without
        // an ad.
        if (SdkUtils.isFirstOpenAgreed(this)) {
            loadPermission(true);
        } else {
            new PrivacyDialog(this).showAgreement(new PrivacyDialog.OnAgreeListener() {
                @Override
                public void onAgree() {
                    loadPermission(false);
                }
            });
        }
    }

    /**
     * nextAdConfig picks what follows a successful permission check: true fetches the ad config,
     * false opens the main page directly.
     */
    private void loadPermission(final boolean nextAdConfig) {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        };
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // 这个参数就是用来判断的。
                        if (nextAdConfig) {
                            getAdConfig();
                        } else {
                            goToMainActivity();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Denial is checked again with allPermissionsGranted, so below API 23, or
                        // if everything turns out granted, the flow continues as on grant.
                        // Otherwise only the settings prompt is shown and the app stays on the
                        // splash screen.
                        if (allPermissionsGranted(permissions)) {
                            if (nextAdConfig) {
                                getAdConfig();
                            } else {
                                goToMainActivity();
                            }
                            return;
                        }
                        // 权限未全部授予，提示用户到设置中授权。
                        new AlertDialog2(MainActivity.this).showPermissionRequest("我们需要手机信息和手机存储权限，来实现更好的体验，是否去设置？").show();

                    }
                })
                .start();
    }

    /**
     * 加载穿山甲开屏广告
     *
     * @param adInfo 广告配置
     */

    private void loadSplashAd(AdInfo adInfo) {
        Log.d(TAG, "穿山甲:");
        Log.d(TAG, "mTTAdInfo:" + adInfo.toString());

        // The splash view is requested at 1080 by 1920 pixels, and SdkUtils.timeoutMillis is
        // passed as the load timeout.
        final Activity activity = this;
        //step3:创建开屏广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adInfo.getCodeId()) //广告位id
                .setImageAcceptedSize(1080, 1920)
                .build();
        //step4:请求广告，调用开屏广告异步请求接口，对请求回来的广告做渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TouTiaoAdListener(this, null, adInfo) {
            @Override
            public void onError(int code, String message) {
                // A load error, like the timeout below, calls the listener's base handling first
                // and then opens the main page.
                super.onError(code, message);
                Log.d(TAG, "onError()");
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                Log.d(TAG, "onSplashAdLoad: onTimeout()");
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                super.onSplashAdLoad(ad);
                // Skipping the ad or letting its countdown run out both lead to the main page;
                // other interaction events keep the listener's default handling.
                ad.setSplashInteractionListener(new TouTiaoAdListener(activity, null, adInfo) {
                    @Override
                    public void onAdSkip() {
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMainActivity();
                    }
                });
                // A download listener is attached only when the ad's interaction type is a
                // download.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TtDownloadListener(adInfo, null)); // 注册下载监听器
                }
                View view = ad.getSplashView();
                // If the container is missing or the activity is already finishing, the ad view is
                // dropped and the main page opens instead.
                if (mSplashContainer != null && !MainActivity.this.isFinishing()) {
                    mSplashContainer.setVisibility(View.VISIBLE);
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.removeAllViews();
                    // removeAllViews runs first so that the splash view is the container's only
                    // child.
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }
            }
        }, SdkUtils.timeoutMillis);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event reaches GameHelper first, including back presses consumed below.
        GameHelper.getInstance().dispatchKeyEvent(event);
        // Back is consumed on both press and release, so the system never handles it.
        // SDKHelper.exit runs only on ACTION_UP, once per press.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                SDKHelper.exit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
