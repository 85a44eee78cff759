/*
 * Acts as one listener for several Tencent ad formats: splash, interstitial (also used for
 * full-screen video), reward video, native express feed and banner. A caller builds it with an
 * activity and AdInfo, calls one load method, and the SDK then calls back into the overrides here.
 * Most callbacks map to a state string such as "ad_show", "ad_close", "ad_clicked",
 * "ad_time_over", "ad_error" or "ad_reward_verify". That string goes through sendEvent, which
 * hides the loading dialog, merges the AdInfo fields into the payload and passes it to the JS
 * side. The feed container, banner container and banner view are shared state: load methods set
 * them, onADLoaded and onADReceive fill them, and releaseViews hides and clears them on close,
 * completion or render failure.
 */
package com.garvefen.sdk.ad;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.GameHelper;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.AnalyticsTracker;
import com.garvefen.sdk.bridge.SendJsManager;
import com.garvefen.sdk.dialog.LoadingDialog;
import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.pay.virtual.utils.LOG;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 优量汇广告监听器
 */
public class GdtAdListener extends SendJsManager
        implements SplashADListener, UnifiedInterstitialADListener, UnifiedInterstitialMediaListener, RewardVideoADListener, NativeExpressAD.NativeExpressADListener, NativeExpressMediaListener, UnifiedBannerADListener {
    private static final String TAG = "QQADListener";

    /**
     * Both are passed to every SDK constructor, and adInfo's fields are merged into every event
     * payload sent to JS.
     */
    private final Activity activity;
    private final AdInfo adInfo;
    // 普通激励视频
    private RewardVideoAD rewardVideoAd;
    // 插屏广告
    private UnifiedInterstitialAD interstitialAd;

    // 信息流广告
    private FrameLayout feedContainer;

    // banner广告
    private FrameLayout bannerContainer;
    /**
     * Set by loadBannerAd and cleared by releaseViews; onADReceive adds it to the banner container
     * only while it is non-null.
     */
    private UnifiedBannerView bannerView;

    /**
     * Reports the ad call to analytics before anything else. The loading dialog appears only when
     * a bridge exists and the loading flag is set, and sendEvent hides it on the first event. The
     * app id read from the manifest metadata is only logged.
     */
    public GdtAdListener(Activity activity, EgretNativeAndroid nativeAndroid, AdInfo adInfo) {
        super(nativeAndroid);
        AnalyticsTracker.getInstance().reportAdCall(activity, adInfo);
        this.activity = activity;
        this.adInfo = adInfo;
        if (nativeAndroid != null && adInfo.isLoadingFlag()) {
            LoadingDialog.show(activity);
        }
        int gdtAppId = SdkUtils.getMetaInt(activity, "AD_GDT_APP_ID");
        Log.d(TAG, "gdt_appId:" + gdtAppId);
    }

    /**
     * Builds the video settings shared by the interstitial and native express loads, with autoplay
     * muted.
     */
    @NonNull
    private VideoOption buildVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        // 设置视频播放策略
        builder.setAutoPlayPolicy(0);
        // 设置视频自动播放时是否静音
        builder.setAutoPlayMuted(true);
        return builder.build();
    }

    /**
     * Each call replaces rewardVideoAd. The user id and media extra travel as server-side
     * verification data. The ad is not shown here; onVideoCached shows it once the video is
     * cached.
     */
    public void loadRewardVideoAd() {
        Log.d(TAG, "加载奖励视频广告 loadExpressRewardVideoAd()");
        ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
        builder.setUserId(adInfo.getUserId());
        builder.setCustomData(adInfo.getMediaExtra());
        rewardVideoAd = new RewardVideoAD(activity, adInfo.getCodeId(), this);
        // Download prompts from this ad are auto-confirmed by DownloadConfirmLogger.
        rewardVideoAd.setDownloadConfirmListener(new DownloadConfirmLogger(nativeAndroid));
        rewardVideoAd.setServerSideVerificationOptions(builder.build());
        rewardVideoAd.loadAD();
    }

    /**
     * Full-screen video reuses the interstitial path, so its events arrive through the
     * interstitial callbacks.
     */
    public void loadFullScreenVideoAd() {
        Log.d(TAG, "loadFullScreenVideoAd()");
        // 全屏视频按插屏广告加载
        loadInterstitialAd();
    }

    public void loadInterstitialAd() {
        Log.d(TAG, "加载插屏广告 loadNativeExpressAd()");
        // Each call replaces interstitialAd; showing happens later in onADReceive, once the SDK
        // reports the ad was received.
        interstitialAd = new UnifiedInterstitialAD(activity, adInfo.getCodeId(), this);
        interstitialAd.setVideoOption(buildVideoOption());
        interstitialAd.loadAD();
    }

    public void reloadInterstitialAd() {
        Log.d(TAG, "loadNativeExpressAd2()");
        loadInterstitialAd();
    }

    @Override
    public void onADClosed() {
        Log.d(TAG, "onADClosed");
        // Hides and empties the containers before telling JS the ad closed.
        releaseViews();
        sendState("ad_close");
    }

    @Override
    public void onADExposure() {
        Log.d(TAG, "onADExposure");
        sendState("ad_show");
    }

    @Override
    public void onADClick() {
        Log.d(TAG, "onADClick");
        sendState("ad_clicked");
    }

    @Override
    public void onADClose() {
        Log.d(TAG, "onADClose");
        // Unlike onADClosed, views are not released, because the reward video is never added to a
        // container.
        sendState("ad_close");
    }

    @Override
    public void onReward(@NonNull Map<String, Object> map) {
        Log.d(TAG, "onReward");
        // Only transId is copied from the SDK map and every other key is dropped; if transId is
        // absent, data carries only the AdInfo fields that sendEvent merges in.
        HashMap<String, Object> data = new HashMap<>();
        if (map.containsKey("transId")) {
            data.put("transId", map.get("transId"));
        }
        sendEvent("ad_reward_verify", data);
    }

    @Override
    public void onVideoCached() {
        Log.d(TAG, "onVideoCached");
        // The hasShown check keeps a second cache callback from showing the same ad twice.
        if (rewardVideoAd != null && !rewardVideoAd.hasShown()) {
            long delta = 1000;
            // 仅在广告过期前至少一秒时展示
            if (SystemClock.elapsedRealtime() < (rewardVideoAd.getExpireTimestamp() - delta)) {
                rewardVideoAd.showAD(activity);
            }
        }
    }

    @Override
    public void onVideoComplete() {
        Log.d(TAG, "onVideoComplete");
        sendState("ad_time_over");
    }

    @Override
    public void onError(@NonNull AdError adError) {
        // Errors reach JS as code plus message; sendEvent also reports the message to analytics
        // because the state is "ad_error".
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", adError.getErrorCode());
        map.put("message", adError.getErrorMsg());
        sendEvent("ad_error", map);
        Log.d(TAG, "onError:" + GsonUtil.bean2Json(map));
    }

    @Override
    public void onADExpose() {
        Log.d(TAG, "onADExpose");
    }

    @Override
    public void onNoAD(@NonNull AdError adError) {
        Log.d(TAG, "onNoAD");
        // Builds the same payload as onError; onNoAD is the failure callback shared by all the
        // listener interfaces this class implements.
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", adError.getErrorCode());
        map.put("message", adError.getErrorMsg());
        sendEvent("ad_error", map);
    }

    @Override
    public void onADLoad() {
        Log.d(TAG, "onADLoad");
    }

    @Override
    public void onVideoCached(NativeExpressADView view) {
        Log.d(TAG, "onVideoCached(NativeExpressADView nativeExpressADView)");
    }

    @Override
    public void onVideoPageOpen() {
        Log.d(TAG, "onVideoPageOpen");
        sendState("ad_show");
    }

    @Override
    public void onVideoPageClose() {
        Log.d(TAG, "onVideoPageClose");
        sendState("ad_close");
    }

    @Override
    public void onADPresent() {
        Log.d(TAG, "onADPresent");
    }

    @Override
    public void onADLoaded(long l) {
        Log.d(TAG, "onADLoaded");
    }

    @Override
    public void onVideoInit(NativeExpressADView view) {
        Log.d(TAG, "onVideoInit(NativeExpressADView nativeExpressADView)");
    }

    @Override
    public void onVideoInit() {
        Log.d(TAG, "onVideoInit");
        sendState("ad_show");
    }

    @Override
    public void onVideoLoading() {
        Log.d(TAG, "onVideoLoading");
        sendState("ad_show");
    }

    @Override
    public void onADClicked() {
        Log.d(TAG, "onADClicked");
        // Every no-argument click callback goes through here whatever the format, so
        // GameHelper.onSplashAdClicked is called for each of them before the state is sent.
        GameHelper.getInstance().onSplashAdClicked();
        sendState("ad_clicked");
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onADExposure(NativeExpressADView nativeExpressADView)");
        sendState("ad_show");
    }

    @Override
    public void onADDismissed() {
        Log.d(TAG, "onADDismissed");
        sendState("ad_close");
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.d(TAG, "onADLoaded List<NativeExpressADView>");
        // Returns without sending any event while no feed container has been stored by
        // loadNativeAd.
        if (feedContainer == null) {
            return;
        }
        // Clears earlier feed content and destroys any banner view; releaseViews leaves the
        // container GONE, so the next step makes it visible again.
        releaseViews();
        if (feedContainer.getVisibility() != View.VISIBLE) {
            feedContainer.setVisibility(View.VISIBLE);
        }
        // Only the first view is used, matching the single ad requested by loadAD(1).
        NativeExpressADView view = list.get(0);
        // Only views with pattern type 2 get this object as their media listener, so the video
        // callbacks that take a view arrive here only for them.
        if (view.getBoundData().getAdPatternType() == 2) {
            view.setMediaListener(this);
        }
        feedContainer.addView(view);
        // The render result comes back through onRenderSuccess or onRenderFail with the view
        // argument.
        view.render();
    }

    @Override
    public void onADCloseOverlay() {
        Log.d(TAG, "onADCloseOverlay");
        sendState("ad_close");
    }

    @Override
    public void onADOpenOverlay() {
        Log.d(TAG, "onADOpenOverlay");
        sendState("ad_show");
    }

    @Override
    public void onADOpened() {
        Log.d(TAG, "onADOpened");
        sendState("ad_show");
    }

    @Override
    public void onADLeftApplication() {
        Log.d(TAG, "onADLeftApplication");
    }

    @Override
    public void onVideoError(@NonNull AdError adError) {
        Log.d(TAG, "onVideoError");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", adError.getErrorCode());
        map.put("message", adError.getErrorMsg());
        sendEvent("ad_error", map);
    }

    @Override
    public void onVideoStart() {
        Log.d(TAG, "onVideoStart");
    }

    @Override
    public void onVideoPause() {
        Log.d(TAG, "onVideoPause");
    }

    @Override
    public void onVideoReady(long l) {
        Log.d(TAG, "onVideoReady");
    }

    @Override
    public void onADTick(long l) {
        Log.d(TAG, "onADTick");
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onADClicked");
        sendState("ad_clicked");
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onADClosed(NativeExpressADView nativeExpressADView)");
        releaseViews();
        sendState("ad_close");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onADLeftApplication");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        // Unlike the no-argument onADCloseOverlay, this one also releases the feed and banner
        // views.
        releaseViews();
        Log.d(TAG, "onADCloseOverlay");
        sendState("ad_close");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onADOpenOverlay");
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onRenderFail");
        HashMap<String, Object> map = new HashMap<>();
        // There is no SDK error here, so a fixed code 1 and message are sent; this variant leaves
        // the views in place.
        map.put("code", 1);
        map.put("message", "onRenderFail");
        sendEvent("ad_error", map);
    }

    @Override
    public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
        Log.d(TAG, "onVideoReady(NativeExpressADView nativeExpressADView)");
    }

    @Override
    public void onVideoStart(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onVideoStart(NativeExpressADView nativeExpressADView)");
    }

    @Override
    public void onRenderFail() {
        // Views are released first, then the same fixed-code error is sent as in the view-argument
        // variant.
        releaseViews();
        Log.d(TAG, "onRenderFail");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", 1);
        map.put("message", "onRenderFail");
        sendEvent("ad_error", map);
    }

    @Override
    public void onVideoError(NativeExpressADView nativeExpressADView, @NonNull AdError adError) {
        Log.d(TAG, "onVideoError(NativeExpressADView nativeExpressADView)");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", adError.getErrorCode());
        map.put("message", adError.getErrorMsg());
        sendEvent("ad_error", map);
    }

    @Override
    public void onVideoPause(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onVideoPause(NativeExpressADView nativeExpressADView)");
    }

    @Override
    public void onVideoComplete(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onVideoComplete(NativeExpressADView nativeExpressADView)");
        // Completion of a feed video clears the containers before reporting "ad_time_over".
        releaseViews();
        sendState("ad_time_over");
    }

    @Override
    public void onVideoLoading(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onVideoLoading(NativeExpressADView nativeExpressADView)");
    }

    @Override
    public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onVideoPageClose(NativeExpressADView nativeExpressADView)");
        sendState("ad_close");
    }

    @Override
    public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onVideoPageOpen(NativeExpressADView nativeExpressADView)");
        sendState("ad_show");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onRenderSuccess");
        sendState("ad_show");
    }

    @Override
    public void onRenderSuccess() {
        Log.d(TAG, "onRenderSuccess");
        // Also destroys any banner view; the feed container, now emptied and GONE, is made visible
        // before "ad_show" is sent.
        releaseViews();
        if (feedContainer != null) {
            if (feedContainer.getVisibility() != View.VISIBLE) {
                feedContainer.setVisibility(View.VISIBLE);
            }
        }
        sendState("ad_show");
    }

    /**
     * Can be called repeatedly: null containers are skipped, and a container is emptied only if it
     * is not already GONE. The banner view is destroyed and nulled so that onADReceive will not
     * re-add it.
     */
    private void releaseViews() {
        if (feedContainer != null && feedContainer.getVisibility() != View.GONE) {
            feedContainer.setVisibility(View.GONE);
            feedContainer.removeAllViews();
        }
        if (bannerContainer != null && bannerContainer.getVisibility() != View.GONE) {
            bannerContainer.setVisibility(View.GONE);
            bannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void onADShow() {
        Log.d(TAG, "onShow");
        sendState("ad_show");
    }

    /**
     * Both the interstitial and the banner listener report receipt here, so each field is checked
     * on its own and whichever is set is displayed.
     */
    @Override
    public void onADReceive() {
        Log.d(TAG, "onADReceive");
        if (interstitialAd != null) {
            // The media listener is attached before showing so the interstitial's video callbacks
            // reach this object.
            interstitialAd.setMediaListener(this);
        }
        if (interstitialAd != null && interstitialAd.isValid()) {
            interstitialAd.showAsPopupWindow(activity);
        }
        // 横幅广告：按宽高比例布局到容器中
        if (bannerView != null)
        {
            // Clears the container so a repeated receive does not add the banner a second time.
            bannerContainer.removeAllViews();
            // The banner width is the smaller screen dimension, as given by
            // SdkUtils.getMinScreenSize.
            int width = SdkUtils.getMinScreenSize(activity);
            LayoutParams layoutParams;
            if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
                Log.d(TAG, "width,=" + adInfo.getWidth());
                Log.d(TAG, "height=" + adInfo.getHeight());
                // Multiplying before the integer division keeps precision; e.g. width 1080 with
                // AdInfo 600x100 gives 1080*100/600 = 180.
                int height = width * adInfo.getHeight() / adInfo.getWidth();
                layoutParams = new LayoutParams(width, height);
            } else {
                LOG.d(TAG, "未传广告宽高 使用屏幕宽度计算");
                Log.d(TAG, "width,=" + width);

                // The fallback ratio is 6.4 to 1; e.g. 1080 / 6.4 = 168.75, rounded to 169.
                float height = width / 6.4f;
                Log.d(TAG, "height=" + Math.round(height));
                layoutParams = new LayoutParams(width, Math.round(height));
            }
            bannerContainer.addView(bannerView, layoutParams);
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ad is sized from AdInfo's pixel width and height converted to dp when both are given,
     * otherwise the fixed -1, -2 size is used. Exactly one ad is requested, and it is placed in
     * onADLoaded.
     */
    public void loadNativeAd(FrameLayout feedContainer) {
        Log.d(TAG, "加载动态信息流 loadNativeAD()");
        NativeExpressAD nativeExpressAd;
        ADSize adSize;
        if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
            adSize = new ADSize(SdkUtils.pxToDp(adInfo.getWidth()), SdkUtils.pxToDp(adInfo.getHeight()));
        } else {
            LOG.d(TAG, "未传广告宽高 不使用setExpressViewAcceptedSize");
            adSize = new ADSize(-1, -2);
        }
        nativeExpressAd = new NativeExpressAD(activity, adSize, adInfo.getCodeId(), this);
        nativeExpressAd.setVideoOption(buildVideoOption());
        nativeExpressAd.loadAD(1);
        // The container is stored only after loadAD is called; onADLoaded returns early while it
        // is still null.
        this.feedContainer = feedContainer;
    }

    public void loadBannerAd(FrameLayout bannerContainer) {
        Log.d(TAG, "loadBannerExpressAd()");
        // The container is stored before the view is created so that onADReceive can lay the
        // banner into it.
        this.bannerContainer = bannerContainer;
        bannerView = new UnifiedBannerView(activity, adInfo.getCodeId(), this);
        bannerView.loadAD();
    }

    @Override
    public void sendState(@NonNull final String state) {
        // States without extra data start from an empty map, which sendEvent then fills with the
        // AdInfo fields.
        sendEvent(state, new HashMap<>());
    }

    private void sendEvent(@NonNull final String state, HashMap<String, Object> data) {
        // Every event, including errors, hides the loading dialog shown by the constructor.
        LoadingDialog.hide(this.activity);
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        if (this.adInfo != null) {
            // AdInfo is turned into JSON and then into a map, whose entries are merged into data;
            // putAll lets any same-named AdInfo field overwrite a key already there, such as code
            // or message.
            data.putAll(GsonUtil.json2Map(GsonUtil.bean2Json(this.adInfo), String.class, Object.class));
        }
        map.put("data", data);
        if (state.equals("ad_error") && this.adInfo != null) {
            if (data.containsKey("message")) {
                // The cast assumes message is a String, which holds for every ad_error payload
                // built in this class.
                String message = (String) data.get("message");
                AnalyticsTracker.getInstance().reportAdError(this.activity, this.adInfo, message);
            }
        }
        // The JS side receives a map with "state" set to the event name and "data" holding the
        // merged payload.
        super.sendToJs(map);
    }
}
