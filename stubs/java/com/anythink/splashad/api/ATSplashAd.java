// Stand-in for the TopOn (AnyThink) ad SDK's ATSplashAd: only the members this app calls. A load
// answers loaded (or the no-fill error for an empty placement id); shown, it puts a plain panel
// with a "跳过 N" label into the container, counts down and dismisses (removing the panel) at the
// end or when the label is tapped.
package com.anythink.splashad.api;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import adstub.AdScreen;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private boolean ready;

    /** mediationRequestInfo: a default network to ask first; the stand-in is its own network. */
    public ATSplashAd(Activity activity, String placementId, Object mediationRequestInfo, ATSplashAdListener listener, int fetchAdTimeout) {
        // activity and fetchAdTimeout are ignored here, while TopOn gives up a splash load that
        // takes longer than the timeout.
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        AdScreen.load(placementId, () -> listener.onNoAdError(AdError.noFill()), () -> {
            ready = true;
            listener.onAdLoaded();
        });
    }

    public void show(Activity activity, final ViewGroup container) {
        if (!ready) {
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo();
        final FrameLayout panel = new FrameLayout(activity);
        final TextView skip = AdScreen.fill(panel, "", AdScreen.TOPON);
        container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.setOnClickListener(v -> listener.onAdClick(info));
        listener.onAdShow(info);
        final AdScreen.Countdown countdown = new AdScreen.Countdown(AdScreen.SPLASH_SECONDS) {
            @Override
            public void onTick(int left) {
                skip.setText("跳过 " + left);
            }

            @Override
            public void onFinish() {
                container.removeView(panel);
                listener.onAdDismiss(info, null);
            }
        };
        skip.setOnClickListener(v -> countdown.finishNow());
        countdown.start();
    }
}
