/*
 * Routes ad requests from the Egret game to one of three ad paths, chosen by the string that
 * AdInfo.getName() returns: "穿山甲" builds an AdSlot and loads it through TTAdNative, while "优量汇"
 * and "topOn" hand the whole load to GdtAdListener or TopOnAdListener. Each public load method
 * picks the branch and builds a listener around the same activity, EgretNativeAndroid instance and
 * AdInfo, and that listener handles the result. Banner ads all share one lazily created
 * FrameLayout pinned to the bottom of the activity, which hideBannerAd empties again. The screen
 * width and height are read once and cached, and they drive both the orientation choice and the
 * express-ad size.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.ad.GdtAdListener;
import com.garvefen.sdk.ad.TopOnAdListener;
import com.garvefen.sdk.ad.TouTiaoAdListener;
import com.garvefen.sdk.bean.AdInfo;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.companyname.R;
import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.util.PreferenceUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class AdManager {
    private static final String TAG = "AdManager";

    /**
     * Host activity. It is used to create views, dialogs, listeners and the TTAdNative instance.
     */
    private final Activity activity;
    private final EgretNativeAndroid egretAndroid;
    /**
     * Null until the first banner request or a call to getBannerContainer. After that the same
     * view is reused for every banner network.
     */
    private FrameLayout bannerContainer;
    /**
     * Created once in the constructor from TTAdSdk.getAdManager(). The SDK must already be set up
     * when AdManager is constructed.
     */
    private final TTAdNative adNative;
    /**
     * Zero means not yet read. Once each value is nonzero it is never refreshed, so a later
     * rotation does not change it.
     */
    private int screenWidth, screenHeight;

    public AdManager(Activity activity, EgretNativeAndroid egretAndroid) {
        this.adNative = TTAdSdk.getAdManager().createAdNative(activity);
        this.activity = activity;
        this.egretAndroid = egretAndroid;
    }

    /**
     * Creates the container on first use, hidden (GONE), sized to wrap its content and centred at
     * the bottom. Listeners add their views to it and control its visibility; hideBannerAd hides
     * it again.
     */
    private FrameLayout getBannerContainer() {
        if (bannerContainer == null) {
            bannerContainer = new FrameLayout(activity);
            bannerContainer.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // The bottom margin is an eighth of the cached screen width, passed through
            // SdkUtils.pxToDp. For example, a width of 1080 gives 135.0 before conversion.
            lp.bottomMargin = SdkUtils.pxToDp(getScreenWidth() / 8.0f);
            activity.addContentView(bannerContainer, lp);
        }
        return bannerContainer;
    }

    private int getScreenHeight() {
        if (screenHeight == 0) {
            screenHeight = SdkUtils.getScreenHeight(activity);
        }
        return screenHeight;
    }

    private int getScreenWidth() {
        if (screenWidth == 0) {
            screenWidth = SdkUtils.getScreenWidth(activity);
        }
        return screenWidth;
    }

    /**
     * Settings shared by every "穿山甲" request: the code id, user id and media extra from AdInfo,
     * deep links enabled, and exactly one ad per load. Callers add the orientation or size before
     * build().
     */
    private AdSlot.Builder buildAdSlot(AdInfo adInfo) {
        AdSlot.Builder builder = new AdSlot.Builder();
        builder.setCodeId(adInfo.getCodeId())
                .setSupportDeepLink(true)
                .setUserID(adInfo.getUserId())
                .setMediaExtra(adInfo.getMediaExtra())
                .setAdCount(1);
        return builder;
    }

    //横幅广告
    public void loadBannerAd(AdInfo adInfo) {
        // The banner, sized full-screen and interstitial paths set this flag to false before
        // loading. The plain full-screen and reward paths leave it as it is.
        adInfo.setLoadingFlag(false);
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        // An unknown name matches no case and has no default. In that case nothing is loaded and
        // no listener is created.
        switch (adInfo.getName()) {
            case "穿山甲":
                AdSlot.Builder builder = buildAdSlot(adInfo);
                if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
                    // The height keeps the requested aspect ratio at full screen width, using
                    // integer division. For example, a screen width of 1080 with a 600×150 ad
                    // gives 1080*150/600 = 270. When either dimension is missing, the SDK picks
                    // the size itself.
                    int expressHeight = getScreenWidth() * adInfo.getHeight() / adInfo.getWidth();
                    builder.setExpressViewAcceptedSize(SdkUtils.pxToDp(getScreenWidth()), SdkUtils.pxToDp(expressHeight));
                } else {
                    LOG.d(TAG, "未传广告宽高 不使用setExpressViewAcceptedSize");
                }
                AdSlot adSlot = builder.build();
                // The banner path is the only one that gives the TT listener the shared container,
                // which is where the loaded express view is placed.
                TouTiaoAdListener adListener = new TouTiaoAdListener(activity, egretAndroid, adInfo);
                adListener.setAdContainer(getBannerContainer());
                adNative.loadBannerExpressAd(adSlot, adListener);
                break;
            case "优量汇":
                new GdtAdListener(activity, egretAndroid, adInfo).loadBannerAd(getBannerContainer());
                break;
            case "topOn":
                new TopOnAdListener(activity, egretAndroid, adInfo).loadBannerAd(getBannerContainer());
                break;

        }


    }

    //全屏视频
    public void loadFullScreenAd(AdInfo adInfo) {
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        switch (adInfo.getName()) {
            case "穿山甲":
                LOG.d(TAG, "getScreenWidth:" + getScreenWidth());
                LOG.d(TAG, "getScreenHeight:" + getScreenHeight());
                // A landscape screen (width greater than height) requests HORIZONTAL. Portrait and
                // exactly square screens request VERTICAL.
                int orientation = getScreenWidth() > getScreenHeight() ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL;
                AdSlot.Builder builder = buildAdSlot(adInfo);
                builder.setOrientation(orientation);
                AdSlot adSlot = builder.build();
                adNative.loadFullScreenVideoAd(adSlot, new TouTiaoAdListener(activity, egretAndroid, adInfo));
                break;
            case "优量汇":
                new GdtAdListener(activity, egretAndroid, adInfo).loadFullScreenVideoAd();
                break;
            case "topOn":
                new TopOnAdListener(activity, egretAndroid, adInfo).loadFullScreenVideoAd();
                break;

        }

    }

    //全屏视频[确定宽高比例]
    public void loadFullScreenAdSized(AdInfo adInfo) {
        adInfo.setLoadingFlag(false);
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        switch (adInfo.getName()) {
            case "穿山甲":
                LOG.d(TAG, "getScreenWidth:" + getScreenWidth());
                LOG.d(TAG, "getScreenHeight:" + getScreenHeight());
                int orientation = getScreenWidth() > getScreenHeight() ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL;
                AdSlot.Builder builder = buildAdSlot(adInfo);
                builder.setOrientation(orientation);
                // Unlike loadFullScreenAd, this version also passes an express size computed the
                // same way as for banners. With a 1920-wide screen and a 16×9 ratio, that is
                // 1920*9/16 = 1080.
                if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
                    int expressHeight = getScreenWidth() * adInfo.getHeight() / adInfo.getWidth();
                    builder.setExpressViewAcceptedSize(SdkUtils.pxToDp(getScreenWidth()), SdkUtils.pxToDp(expressHeight));
                } else {
                    LOG.d(TAG, "未传广告宽高 不使用setExpressViewAcceptedSize");
                }
                AdSlot adSlot = builder.build();
                adNative.loadFullScreenVideoAd(adSlot, new TouTiaoAdListener(activity, egretAndroid, adInfo));
                break;
            case "优量汇":
                // The other two networks do not load a full-screen video here. "优量汇" reloads an
                // interstitial and "topOn" loads an interstitial, the same call loadInteractionAd
                // makes.
                new GdtAdListener(activity, egretAndroid, adInfo).reloadInterstitialAd();
                break;
            case "topOn":
                new TopOnAdListener(activity, egretAndroid, adInfo).loadInterstitialAd();
                break;
        }

    }

    //激励视频
    public void loadRewardVideoAd(AdInfo adInfo) {
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        switch (adInfo.getName()) {
            case "穿山甲":
                LOG.d(TAG, "getScreenWidth:" + getScreenWidth());
                LOG.d(TAG, "getScreenHeight:" + getScreenHeight());
                int orientation = getScreenWidth() > getScreenHeight() ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL;
                AdSlot.Builder builder = buildAdSlot(adInfo);
                builder.setOrientation(orientation);
                AdSlot adSlot = builder.build();
                adNative.loadRewardVideoAd(adSlot, new TouTiaoAdListener(activity, egretAndroid, adInfo));
                break;
            case "优量汇":
                new GdtAdListener(activity, egretAndroid, adInfo).loadRewardVideoAd();
                break;
            case "topOn":
                new TopOnAdListener(activity, egretAndroid, adInfo).loadRewardVideoAd();
                break;

        }


    }

    //插屏
    public void loadInteractionAd(AdInfo adInfo) {
        adInfo.setLoadingFlag(false);
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        switch (adInfo.getName()) {
            case "穿山甲":
                AdSlot.Builder builder = buildAdSlot(adInfo);
                if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
                    int expressHeight = getScreenWidth() * adInfo.getHeight() / adInfo.getWidth();
                    builder.setExpressViewAcceptedSize(SdkUtils.pxToDp(getScreenWidth()), SdkUtils.pxToDp(expressHeight));
                } else {
                    LOG.d(TAG, "未传广告宽高 不使用setExpressViewAcceptedSize");
                }
                AdSlot adSlot = builder.build();
                adNative.loadInteractionExpressAd(adSlot, new TouTiaoAdListener(activity, egretAndroid, adInfo));
                break;
            case "优量汇":
                new GdtAdListener(activity, egretAndroid, adInfo).loadInterstitialAd();
                break;
            case "topOn":
                new TopOnAdListener(activity, egretAndroid, adInfo).loadInterstitialAd();
                break;

        }

    }

    //隐藏横幅广告
    public void hideBannerAd() {
        // Does nothing if no banner was ever shown. The container stays attached to the activity,
        // so the next banner reuses it.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.GONE);
        }
    }


    public void showAdChooser(String userId, String mediaExtra) {
        // With a single option, which is always 0, so only the first entry of each code-id array
        // below is ever used.
        final String[] operations = {"激励视频"};
        String[] TouTiaoCodeIdArr = {"YOUR_PANGLE_CODE_ID_1", "YOUR_PANGLE_CODE_ID_2", "YOUR_PANGLE_CODE_ID_3", "YOUR_PANGLE_CODE_ID_4", "YOUR_PANGLE_CODE_ID_5", "YOUR_PANGLE_CODE_ID_6"};
        String[] GdtCodeIdArr = {"YOUR_GDT_CODE_ID_1"};
        String[] TopOnCodeIdArr = {"YOUR_TOPON_PLACEMENT_ID_1", "YOUR_TOPON_PLACEMENT_ID_2", "YOUR_TOPON_PLACEMENT_ID_1", "YOUR_TOPON_PLACEMENT_ID_1", "YOUR_TOPON_PLACEMENT_ID_3", "YOUR_TOPON_PLACEMENT_ID_3"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        builder.setTitle("选择广告方式");
        builder.setItems(operations, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdInfo adInfo = new AdInfo();
                // The network comes from stored preferences and defaults to "优量汇". If the stored
                // name matches none of the cases, no code id is set, and loadRewardVideoAd also
                // ignores that name.
                String name = PreferenceUtil.getInstance().getString(SdkUtils.adNameKey, "优量汇");
                switch (name) {
                    case "穿山甲":
                        adInfo.setCodeId(TouTiaoCodeIdArr[which]);
                        break;

                    case "优量汇":
                        adInfo.setCodeId(GdtCodeIdArr[which]);
                        break;

                    case "topOn":
                        adInfo.setCodeId(TopOnCodeIdArr[which]);
                        break;

                }
                adInfo.setName(name);
                adInfo.setUserId(userId);
                adInfo.setMediaExtra(mediaExtra);
                // Always requests a rewarded video, whichever network was chosen, using the userId
                // and mediaExtra that were passed in.
                loadRewardVideoAd(adInfo);
                dialog.dismiss();

            }
        });
        builder.create().show();

    }

}
