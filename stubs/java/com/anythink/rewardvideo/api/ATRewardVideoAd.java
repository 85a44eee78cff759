// Stand-in for the TopOn (AnyThink) ad SDK's ATRewardVideoAd: only the members this app calls. A
// load answers loaded (or the no-fill error for an empty placement id); shown full screen it
// reports play start, counts down, then play end and the reward; its corner label then closes it.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;
import adstub.AdScreen;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Activity activity, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** User extras for the networks' server-side reward callback, which the stand-in does not make. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    /** The stand-in's ads download no apps, so the listener gets no events. */
    public void setAdDownloadListener(ATAppDownloadListener downloadListener) {
    }

    public void load() {
        AdScreen.load(placementId, () -> listener.onRewardedVideoAdFailed(AdError.noFill()), () -> {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Here the reward always comes and onRewardedVideoAdPlayFailed is never called, while TopOn
     * reports playback failures through that callback.
     */
    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo();
        FrameLayout panel = new FrameLayout(activity);
        final TextView corner = AdScreen.fill(panel, "", AdScreen.TOPON);
        final Dialog dialog = AdScreen.show(activity, panel, true);
        panel.setOnClickListener(v -> listener.onRewardedVideoAdPlayClicked(info));
        listener.onRewardedVideoAdPlayStart(info);
        new AdScreen.Countdown(AdScreen.VIDEO_SECONDS) {
            @Override
            public void onTick(int left) {
                corner.setText(left + "s");
            }

            @Override
            public void onFinish() {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
                corner.setText("关闭");
                corner.setOnClickListener(v -> {
                    dialog.dismiss();
                    listener.onRewardedVideoAdClosed(info);
                });
            }
        }.start();
    }
}
