// Stand-in for the Pangle (TT) ad SDK's TTRewardVideoAd: only the members this app calls.
// The "video" is a full-screen plain panel: shown, a short countdown, then completed and the
// reward verified; its corner label then closes it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.TextView;
import adstub.AdScreen;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always the landing-page type here, whereas the SDK returns the interaction type of the ad it
     * actually got.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** A landing-page ad downloads nothing, so the listener gets no events. */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void showRewardVideoAd(Activity activity) {
        FrameLayout panel = new FrameLayout(activity);
        final TextView corner = AdScreen.fill(panel, "", AdScreen.TT);
        final Dialog dialog = AdScreen.show(activity, panel, true);
        panel.setOnClickListener(v -> listener.onAdVideoBarClick());
        listener.onAdShow();
        new AdScreen.Countdown(AdScreen.VIDEO_SECONDS) {
            @Override
            public void onTick(int left) {
                corner.setText(left + "s");
            }

            @Override
            public void onFinish() {
                listener.onVideoComplete();
                // The reward amount of 1 and the name "奖励" are fixed here, whereas the SDK reports
                // the amount and name set for the ad placement.
                listener.onRewardVerify(true, 1, "奖励", 0, "");
                corner.setText("关闭");
                corner.setOnClickListener(v -> {
                    dialog.dismiss();
                    listener.onAdClose();
                });
            }
        }.start();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
