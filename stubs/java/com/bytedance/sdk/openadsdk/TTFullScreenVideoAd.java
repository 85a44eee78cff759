// Stand-in for the Pangle (TT) ad SDK's TTFullScreenVideoAd: only the members this app calls.
// The "video" is a full-screen plain panel: shown, a short countdown that can be skipped, then
// completed; its corner label closes it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.TextView;
import adstub.AdScreen;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This is always the landing-page type here, while Pangle returns the served ad's own type,
     * such as INTERACTION_TYPE_DOWNLOAD.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** A landing-page ad downloads nothing, so the listener gets no events. */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void showFullScreenVideoAd(Activity activity) {
        FrameLayout panel = new FrameLayout(activity);
        final TextView corner = AdScreen.fill(panel, "", AdScreen.TT);
        final Dialog dialog = AdScreen.show(activity, panel, true);
        panel.setOnClickListener(v -> listener.onAdVideoBarClick());
        listener.onAdShow();
        final AdScreen.Countdown countdown = new AdScreen.Countdown(AdScreen.VIDEO_SECONDS) {
            @Override
            public void onTick(int left) {
                corner.setText(left + "s | 跳过");
            }

            @Override
            public void onFinish() {
                corner.setText("关闭");
                listener.onVideoComplete();
            }
        };
        corner.setOnClickListener(v -> {
            if (!countdown.finished()) {
                countdown.cancel();
                listener.onSkippedVideo();
            }
            dialog.dismiss();
            listener.onAdClose();
        });
        countdown.start();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
