/*
 * Acts as the callback object for one openadsdk request, covering splash, express native,
 * full-screen video and rewarded video ads. Construction reports the ad call to AnalyticsTracker
 * and may show a loading dialog. Load callbacks register this instance for interaction events, add
 * a TtDownloadListener for download-type ads and show the ad at once. Express ads render first,
 * and their view goes into the container given by setAdContainer. Every event ends in
 * notifyStateWithData, which hides the dialog, merges the AdInfo fields, reports error messages
 * and sends the state; ad_close also empties the container.
 */
package com.garvefen.sdk.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.garvefen.sdk.GameHelper;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.AnalyticsTracker;
import com.garvefen.sdk.bridge.SendJsManager;
import com.garvefen.sdk.dialog.LoadingDialog;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bradalix.sdk.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class TouTiaoAdListener extends SendJsManager
        implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener,
        TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener, TTNativeExpressAd.AdInteractionListener,
        TTAdNative.FullScreenVideoAdListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener,
        TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    private static final String TAG = "TTInteractionListener";
    private final Activity activity;
    /**
     * Optional; without it, rendered express views are not placed. It must be set before
     * onNativeExpressAdLoad runs for the dislike callback to be registered.
     */
    private FrameLayout adContainer;

    private final AdInfo adInfo;

    public TouTiaoAdListener(Activity activity, EgretNativeAndroid nativeAndroid, AdInfo adInfo) {
        super(nativeAndroid);
        // The call is reported on construction, before anything loads, so a request that later
        // fails has still been reported.
        AnalyticsTracker.getInstance().reportAdCall(activity, adInfo);
        this.activity = activity;
        this.adInfo = adInfo;
        if (nativeAndroid != null && adInfo.isLoadingFlag()) {
            LoadingDialog.show(activity);
        }
    }


    public void setAdContainer(FrameLayout adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * Shared click callback; besides sending ad_clicked, it passes the click to GameHelper.
     */
    @Override
    public void onAdClicked(View view, int type) {
        Log.d(TAG, "onAdClicked()");
        GameHelper.getInstance().onSplashAdClicked();
        sendState("ad_clicked");
    }

    @Override
    public void onAdClose() {
        Log.d(TAG, "onAdClose()");
        sendState("ad_close");
    }

    /**
     * Also reached when the user picks a dislike reason, so both paths send ad_close and clear the
     * container.
     */
    @Override
    public void onAdDismiss() {
        Log.d(TAG, "onAdDismiss()");
        sendState("ad_close");
    }

    @Override
    public void onAdShow(View view, int type) {
        Log.d(TAG, "onAdShow(View view, int type)");
        sendState("ad_show");
    }

    @Override
    public void onAdSkip() {
        Log.d(TAG, "onAdSkip()");
        sendState("ad_skip");
    }

    @Override
    public void onAdTimeOver() {
        Log.d(TAG, "onAdTimeOver()");
        sendState("ad_time_over");
    }

    @Override
    public void onAdVideoBarClick() {
        Log.d(TAG, "onAdVideoBarClick()");
        sendState("ad_clicked");
    }

    /**
     * Load errors of the four ad kinds share this callback; the message key lets
     * notifyStateWithData pass it to AnalyticsTracker.
     */
    @Override
    public void onError(int code, String message) {
        Log.d(TAG, "onError()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("message", message);
        notifyStateWithData("ad_error", params);
    }

    /**
     * The interaction listener is set before showing so that show, close and completion events
     * reach this object. The download listener is added only for download-type ads.
     */
    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        Log.d(TAG, "onFullScreenVideoAdLoad()");
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(this);
        if (ttFullScreenVideoAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ttFullScreenVideoAd.setDownloadListener(new TtDownloadListener(adInfo,nativeAndroid)); // 下载监听
        }
        ttFullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    @Override
    public void onFullScreenVideoCached() {
        Log.d(TAG, "onFullScreenVideoCached()");
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        Log.d(TAG, "onNativeExpressAdLoad()");
        Log.d(TAG, "list.size()=="+list.size());

        // Each ad in the list is rendered and shown, and render results arrive at onRenderSuccess
        // or onRenderFail. An empty list does nothing and sends no state, so the loading dialog
        // stays.
        for (TTNativeExpressAd ttNativeExpressAd : list) {
            ttNativeExpressAd.render();
            if (ttNativeExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ttNativeExpressAd.setDownloadListener(new TtDownloadListener(adInfo,nativeAndroid)); // 下载监听
            }
            ttNativeExpressAd.setSlideIntervalTime(30*1000);

            ttNativeExpressAd.showInteractionExpressAd(activity);
            ttNativeExpressAd.setExpressInteractionListener(this);
            if (adContainer != null) {
                // The dislike callback is registered only while a container exists. A picked reason
                // goes through onAdDismiss, which sends ad_close and clears the container.
                ttNativeExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    // Cancelling the dislike menu sends no state.
                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel()");

                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        Log.d(TAG, "onItemClick()" + value);
                        onAdDismiss();

                    }

                    @Override
                    public void onShow() {
                        Log.d(TAG, "onShow()");

                    }
                });
            }
        }


    }

    /**
     * msg and code go under the same keys as in onError.
     */
    @Override
    public void onRenderFail(View view, String msg, int code) {
        Log.d(TAG, "onRenderFail()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("message", msg);
        notifyStateWithData("ad_error", params);
    }

    /**
     * ad_show is sent even without a container. When both container and view exist, the container
     * is shown, emptied and given this view, so only the latest rendered ad stays in it.
     */
    @Override
    public void onRenderSuccess(View view, float width, float height) {
        Log.d(TAG, "onRenderSuccess() view不为空： " + (view != null));
        Log.d(TAG, "onRenderSuccess() width==" + width);
        Log.d(TAG, "onRenderSuccess() height==" + height);
        sendState("ad_show");
        if (adContainer != null && view != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();
            adContainer.addView(view);
        }
    }

    /**
     * The error text goes under both errorMsg and message. Because the state is ad_reward_verify,
     * notifyStateWithData does not send it to AnalyticsTracker. A false rewardVerify is passed on
     * under the same state.
     */
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        Log.d(TAG, "onRewardVerify()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("rewardVerify", rewardVerify);
        params.put("rewardAmount", rewardAmount);
        params.put("rewardName", rewardName);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        params.put("message", errorMsg);
        notifyStateWithData("ad_reward_verify", params);
    }

    /**
     * Same order as the full-screen case: interaction listener, optional download listener, then
     * show.
     */
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        Log.d(TAG, "onRewardVideoAdLoad()");
        ttRewardVideoAd.setRewardAdInteractionListener(this);
        if (ttRewardVideoAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ttRewardVideoAd.setDownloadListener(new TtDownloadListener(adInfo,nativeAndroid)); // 下载监听
        }
        ttRewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void onRewardVideoCached() {
        Log.d(TAG, "onRewardVideoCached()");
    }

    @Override
    public void onSkippedVideo() {
        Log.d(TAG, "onSkippedVideo()");
        sendState("ad_skip");
    }

    /**
     * Loading a splash ad is reported directly as ad_show; this class does not attach the splash
     * view.
     */
    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        Log.d(TAG, "onSplashAdLoad()");
        sendState("ad_show");
    }

    /**
     * There is no SDK code here, so code 1 and a fixed message are sent. Because it has a message,
     * it is also reported to AnalyticsTracker.
     */
    @Override
    public void onTimeout() {
        Log.d(TAG, "onTimeout()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", 1);
        params.put("message", "Timeout");
        notifyStateWithData("ad_error", params);
    }

    @Override
    public void onVideoComplete() {
        Log.d(TAG, "onVideoComplete()");
        sendState("ad_time_over");
    }

    /**
     * Uses the same fixed code 1 as onTimeout; only the message tells the two apart.
     */
    @Override
    public void onVideoError() {
        Log.d(TAG, "onVideoError()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", 1);
        params.put("message", "VideoError");
        notifyStateWithData("ad_error", params);
    }


    /**
     * The state is sent first. Only ad_close then empties and hides the container, and onAdClose,
     * onAdDismiss and the dislike choice all lead to that state.
     */
    @Override
    public void sendState(@NonNull String state) {
        notifyStateWithData(state, new HashMap<>());
        if(state.equals("ad_close")){
            if(adContainer!=null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The cached overloads send nothing; the full-screen ad is shown in onFullScreenVideoAdLoad.
     */
    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
        Log.d(TAG, "onFullScreenVideoCached(TTFullScreenVideoAd)");

    }


    @Override
    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
        Log.d(TAG, "onRewardVideoCached(TTRewardVideoAd)");

    }

    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow()");
        sendState("ad_show");

    }

    /**
     * Same message shape as in TopOnAdListener, plus an analytics report for ad_error. That check
     * runs after the AdInfo merge, so message is read from the merged map, and an AdInfo field of
     * that name would replace the error text.
     */
    private void notifyStateWithData(@NonNull String state, HashMap<String, Object> data) {
        LoadingDialog.hide(activity);
        HashMap<String, Object> params = new HashMap<>();
        params.put("state", state);

        if (adInfo != null) {
            data.putAll(GsonUtil.json2Map(GsonUtil.bean2Json(adInfo), String.class, Object.class));
        }
        params.put("data", data);
        if (state.equals("ad_error") && adInfo!=null) {
            if(data.containsKey("message")) {
                // A message key holding null still passes containsKey, so reportAdError can
                // receive null; the cast expects a String value.
                String message = (String) data.get("message");
                AnalyticsTracker.getInstance().reportAdError(activity, adInfo, message);
            }
        }
        super.sendToJs(params);
    }
}
