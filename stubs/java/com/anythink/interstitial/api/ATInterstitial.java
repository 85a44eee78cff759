// Stand-in for the TopOn (AnyThink) ad SDK's ATInterstitial: only the members this app calls. A
// load answers loaded (or the no-fill error for an empty placement id); shown full screen it
// reports shown and video start, counts down to video end, and its "×" closes it at any time.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;
import adstub.AdScreen;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Activity activity, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    /** The stand-in's ads download no apps, so the listener gets no events. */
    public void setAdDownloadListener(ATAppDownloadListener downloadListener) {
    }

    /** Size and user extras for the networks' server-side callbacks, which the stand-in does not make. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void load() {
        AdScreen.load(placementId, () -> listener.onInterstitialAdLoadFail(AdError.noFill()), () -> {
            ready = true;
            listener.onInterstitialAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * No real video plays here, so onInterstitialAdVideoError is never called, while TopOn reports
     * playback errors through it.
     */
    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo();
        FrameLayout panel = new FrameLayout(activity);
        final TextView close = AdScreen.fill(panel, "×", AdScreen.TOPON);
        final Dialog dialog = AdScreen.show(activity, panel, true);
        panel.setOnClickListener(v -> listener.onInterstitialAdClicked(info));
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdVideoStart(info);
        final AdScreen.Countdown video = new AdScreen.Countdown(AdScreen.VIDEO_SECONDS) {
            @Override
            public void onTick(int left) {
                close.setText(left + "s  ×");
            }

            @Override
            public void onFinish() {
                close.setText("×");
                listener.onInterstitialAdVideoEnd(info);
            }
        };
        close.setOnClickListener(v -> {
            video.cancel();
            dialog.dismiss();
            listener.onInterstitialAdClose(info);
        });
        video.start();
    }
}
