/*
 * Acts as the callback object for one anythink ad request of one of four kinds: splash, rewarded
 * video, interstitial or banner. The caller builds it, which may show a loading dialog, then calls
 * one load method. That method creates the ad object, registers this instance and an
 * AppDownloadListener sharing the same AdInfo, and starts loading. When loading finishes, rewarded
 * and interstitial ads are shown at once and a banner is placed into its container. Every reported
 * event goes through notifyStateWithData, which hides the dialog and sends a state name with a
 * data map holding the AdInfo fields.
 */
package com.garvefen.sdk.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.GameHelper;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.SendJsManager;
import com.garvefen.sdk.dialog.LoadingDialog;
import com.bradalix.sdk.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class TopOnAdListener extends SendJsManager
        implements ATSplashAdListener, ATRewardVideoListener, ATInterstitialListener, ATBannerListener {

    private static final String TAG = "TopOnADListener";
    /**
     * The three ad fields stay null until their load method runs; the loaded callbacks check for
     * null and act only on the one that was created.
     */
    private ATRewardVideoAd atRewardVideoAd;
    private ATInterstitial interstitialAd;
    private ATBannerView bannerAd;
    /**
     * Supplied by loadBannerAd; onBannerLoaded fills it with the banner, and hideBanner empties
     * and hides it.
     */
    private FrameLayout bannerContainer;
    private final Activity activity;
    private final AdInfo adInfo;


    public TopOnAdListener(Activity activity, EgretNativeAndroid nativeAndroid, AdInfo adInfo) {
        super(nativeAndroid);
        Log.d(TAG, "TopOnADListener()");
        this.activity = activity;
        this.adInfo = adInfo;
        // The dialog needs both a bridge and the AdInfo loading flag. The first state sent hides
        // it again, whether success or error. With a null bridge, adInfo is not read here.
        if (nativeAndroid != null && adInfo.isLoadingFlag()) {
            LoadingDialog.show(activity);
        }
    }

    private void hideBanner() {
        // Acts only when a container exists and is not already GONE, so a repeated close does
        // nothing.
        if (bannerContainer != null && bannerContainer.getVisibility() != View.GONE) {
            bannerContainer.setVisibility(View.GONE);
            bannerContainer.removeAllViews();
        }
    }

    /**
     * A new map is needed on each call because notifyStateWithData adds the AdInfo fields into it.
     */
    @Override
    public void sendState(@NonNull String state) {
        notifyStateWithData(state, new HashMap<>());
    }


    /**
     * Besides sending the ad_clicked state, passes the click to GameHelper.
     */
    @Override
    public void onAdClick(ATAdInfo entity) {
        Log.d(TAG, "onAdClick()");
        GameHelper.getInstance().onSplashAdClicked();
        sendState("ad_clicked");
    }

    /**
     * Splash dismissal is reported as ad_close; the splash view argument is not used.
     */
    @Override
    public void onAdDismiss(ATAdInfo entity, IATSplashEyeAd splashAdView) {
        Log.d(TAG, "onAdSkip()");
        sendState("ad_close");
    }

    /**
     * Sends no state, so the loading dialog stays up until the ad shows or fails.
     */
    @Override
    public void onAdLoaded() {
        Log.d(TAG, "onAdLoaded()");
    }

    @Override
    public void onAdShow(ATAdInfo entity) {
        Log.d(TAG, "onAdShow()");
        sendState("ad_show");
    }

    /**
     * Refresh failures use the same ad_error shape as load failures: the SDK code and the platform
     * message.
     */
    @Override
    public void onBannerAutoRefreshFail(AdError error) {
        Log.d(TAG, "onBannerAutoRefreshFail()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", error.getCode());
        params.put("message", error.getPlatformMSG());
        notifyStateWithData("ad_error", params);
    }

    /**
     * A refreshed banner sends ad_show again, so the script can receive several ad_show states for
     * one banner.
     */
    @Override
    public void onBannerAutoRefreshed(ATAdInfo info) {
        Log.d(TAG, "onBannerAutoRefreshed()");
        sendState("ad_show");
    }

    @Override
    public void onBannerClicked(ATAdInfo info) {
        Log.d(TAG, "onBannerClicked()");
        sendState("ad_clicked");
    }

    /**
     * ad_close goes out before the container is cleared; hideBanner leaves the container alone if
     * it is already hidden.
     */
    @Override
    public void onBannerClose(ATAdInfo info) {
        Log.d(TAG, "onBannerClose()");
        sendState("ad_close");
        hideBanner();
    }

    @Override
    public void onBannerFailed(AdError error) {
        Log.d(TAG, "onBannerFailed()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", error.getCode());
        params.put("message", error.getPlatformMSG());
        notifyStateWithData("ad_error", params);
    }

    /**
     * Replaces anything in the container with the banner and makes it visible. No state is sent
     * here; ad_show comes later from onBannerShow. Before loadBannerAd both fields are null, so
     * nothing is added.
     */
    @Override
    public void onBannerLoaded() {
        Log.d(TAG, "onBannerLoaded()");
        if (bannerContainer != null && bannerAd != null) {
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerAd);
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerShow(ATAdInfo info) {
        Log.d(TAG, "onBannerShow()");
        sendState("ad_show");
    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo entity) {
        Log.d(TAG, "onInterstitialAdClicked()");
        sendState("ad_clicked");
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo entity) {
        Log.d(TAG, "onInterstitialAdClose()");
        sendState("ad_close");
    }

    @Override
    public void onInterstitialAdLoadFail(AdError adError) {
        Log.d(TAG, "onInterstitialAdLoadFail()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", adError.getCode());
        params.put("message", adError.getPlatformMSG());
        notifyStateWithData("ad_error", params);
    }

    /**
     * The interstitial is shown as soon as it loads. When the SDK reports it not ready, another
     * load is requested instead of an error, and a later success comes back to this method.
     */
    @Override
    public void onInterstitialAdLoaded() {
        Log.d(TAG, "onInterstitialAdLoaded()");
        if (interstitialAd != null) {
            if (interstitialAd.isAdReady()) {
                interstitialAd.show(activity);
            } else {
                interstitialAd.load();
            }
        }

    }

    @Override
    public void onInterstitialAdShow(ATAdInfo entity) {
        Log.d(TAG, "onInterstitialAdShow()");
        sendState("ad_show");


    }

    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo callbackInfo) {
        Log.d(TAG, "onInterstitialAdVideoEnd()");
        sendState("ad_time_over");
    }

    @Override
    public void onInterstitialAdVideoError(AdError adError) {
        Log.d(TAG, "onInterstitialAdVideoError()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", adError.getCode());
        params.put("message", adError.getPlatformMSG());
        notifyStateWithData("ad_error", params);
    }

    /**
     * Video start and onInterstitialAdShow both send ad_show, so one video interstitial can
     * produce two.
     */
    @Override
    public void onInterstitialAdVideoStart(ATAdInfo callbackInfo) {
        Log.d(TAG, "onInterstitialAdVideoStart()");
        sendState("ad_show");
    }

    @Override
    public void onNoAdError(AdError error) {
        Log.d(TAG, "onNoAdError()");

        HashMap<String, Object> params = new HashMap<>();
        params.put("code", error.getCode());
        params.put("message", error.getPlatformMSG());
        notifyStateWithData("ad_error", params);
    }

    /**
     * The reward state carries only the AdInfo fields; no reward amount or verify flag is passed.
     */
    @Override
    public void onReward(ATAdInfo entity) {
        Log.d(TAG, "onReward()");
        sendState("ad_reward_verify");

    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo entity) {
        Log.d(TAG, "onRewardedVideoAdClosed()");
        sendState("ad_close");
    }


    @Override
    public void onRewardedVideoAdFailed(AdError error) {
        Log.d(TAG, "onRewardedVideoAdFailed()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", error.getCode());
        params.put("message", error.getPlatformMSG());
        notifyStateWithData("ad_error", params);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded()");
        //加载完成之后就开始播放广告
        if (atRewardVideoAd != null) {
            if (atRewardVideoAd.isAdReady()) {
                atRewardVideoAd.show(activity);
            } else {
                atRewardVideoAd.load();
            }
        }
    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
        Log.d(TAG, "onRewardedVideoAdPlayClicked()");
        sendState("ad_clicked");
    }

    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
        Log.d(TAG, "onRewardedVideoAdPlayEnd()");
        sendState("ad_time_over");
    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
        Log.d(TAG, "onRewardedVideoAdPlayFailed()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", adError.getCode());
        params.put("message", adError.getPlatformMSG());
        notifyStateWithData("ad_error", params);
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
        Log.d(TAG, "onRewardedVideoAdPlayStart()");
        sendState("ad_show");
    }


    /**
     * Every state leaves through this method. The dialog is hidden first. AdInfo is then
     * serialized to JSON, read back as a map and merged into data, so its fields sit beside any
     * code and message. Example: onBannerFailed with code 5 yields {state: ad_error, data: {code:
     * 5, message, plus each AdInfo field}}. Because putAll overwrites keys, an AdInfo field named
     * code or message would replace the error value.
     */
    private void notifyStateWithData(@NonNull String state, HashMap<String, Object> data) {
        LoadingDialog.hide(activity);
        HashMap<String, Object> params = new HashMap<>();
        params.put("state", state);

        if (adInfo != null) {
            data.putAll(GsonUtil.json2Map(GsonUtil.bean2Json(adInfo), String.class, Object.class));
        }
        params.put("data", data);
        super.sendToJs(params);
    }


    public void loadInterstitialAd() {
        Log.d(TAG, "loadModuleAd()");
        interstitialAd = new ATInterstitial(activity, adInfo.getCodeId());
        interstitialAd.setAdListener(this);

        interstitialAd.setAdDownloadListener(new AppDownloadListener(nativeAndroid,adInfo));


        // Size keys and the user extras are set only when both width and height exist; otherwise
        // no local extra is attached.
        if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
            Log.d(TAG, "width," + "=" + adInfo.getWidth());
            Log.d(TAG, "height" + "=" + adInfo.getHeight());
           // AdInfo width and height act only as a ratio, applied to the value from
           // SdkUtils.getMinScreenSize. With that value at 1080 and AdInfo at 600 by 400, h =
           // 400*1080/600 = 720. Multiplying before dividing keeps the ratio from truncating to 0.
           // A width of 0 throws ArithmeticException.
           int w = SdkUtils.getMinScreenSize(activity);
            int h = adInfo.getHeight() *w/adInfo.getWidth();
            Map<String, Object> map = new HashMap<>();
            map.put("key_width", w);
            map.put("key_height", h);
            map.put("user_id", adInfo.getUserId());
            map.put("user_custom_data", adInfo.getMediaExtra());
            interstitialAd.setLocalExtra(map);
        }


        interstitialAd.load();
    }

    /**
     * User extras are always attached here, before the download listener is set and the load
     * starts.
     */
    public void loadRewardVideoAd() {
        Log.d(TAG, "loadRewardVideoAd()");
        atRewardVideoAd = new ATRewardVideoAd(activity, adInfo.getCodeId());
        atRewardVideoAd.setAdListener(this);
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", adInfo.getUserId());
        map.put("user_custom_data", adInfo.getMediaExtra());
        atRewardVideoAd.setLocalExtra(map);

        atRewardVideoAd.setAdDownloadListener(new AppDownloadListener(nativeAndroid,adInfo));
        atRewardVideoAd.load();
    }


    /**
     * Uses the same ATInterstitial field and callbacks as loadInterstitialAd, but sends no size
     * keys and attaches the user extras unconditionally.
     */
    public void loadFullScreenVideoAd() {
        Log.d(TAG, "loadFullScreenVideoAd()");
        interstitialAd = new ATInterstitial(activity, adInfo.getCodeId());
        interstitialAd.setAdListener(this);
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", adInfo.getUserId());
        map.put("user_custom_data", adInfo.getMediaExtra());
        interstitialAd.setLocalExtra(map);
        interstitialAd.setAdDownloadListener(new AppDownloadListener(nativeAndroid,adInfo));
        interstitialAd.load();


    }

    /**
     * The container is stored before loading so onBannerLoaded can place the banner there. Sizing
     * uses the same ratio rule as loadInterstitialAd and falls back to wrap content when either
     * size is missing.
     */
    public void loadBannerAd(FrameLayout bannerContainer) {
        Log.d(TAG, "loadBannerExpressAd()");
        this.bannerContainer = bannerContainer;
        bannerAd = new ATBannerView(activity);
        bannerAd.setPlacementId(adInfo.getCodeId());


        int w = SdkUtils.getMinScreenSize(activity);
        int h = 0;
        FrameLayout.LayoutParams params;
        if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
            Log.d(TAG, "width," + "=" + adInfo.getWidth());
            Log.d(TAG, "height" + "=" + adInfo.getHeight());
            h = adInfo.getHeight() * w / adInfo.getWidth();
            params = new FrameLayout.LayoutParams(w, h);
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        bannerAd.setLayoutParams(params);
        bannerAd.setBannerAdListener(this);
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", adInfo.getUserId());
        map.put("user_custom_data", adInfo.getMediaExtra());
        bannerAd.setLocalExtra(map);
        bannerAd.setAdDownloadListener(new AppDownloadListener(nativeAndroid,adInfo));
        bannerAd.loadAd();

    }


}
