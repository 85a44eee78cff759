// Stand-in for the Pangle (TT) ad SDK's TTSplashAd: only the members this app calls. Its view is
// a plain panel with a "跳过 N" label; once on screen it reports shown, counts down and reports
// time-over, or skip when the label is tapped.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import adstub.AdScreen;

public class TTSplashAd {
    private final Context context;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always the landing-page type here, whereas the SDK returns the interaction type of the ad it
     * actually got, which can also be a download type.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** A landing-page ad downloads nothing, so the listener gets no events. */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public View getSplashView() {
        FrameLayout view = new FrameLayout(context);
        final TextView skip = AdScreen.fill(view, "", AdScreen.TT);
        final AdScreen.Countdown countdown = new AdScreen.Countdown(AdScreen.SPLASH_SECONDS) {
            @Override
            public void onTick(int left) {
                skip.setText("跳过 " + left);
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        };
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(v, getInteractionType());
                }
                countdown.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                countdown.cancel();
            }
        });
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, getInteractionType());
            }
        });
        skip.setOnClickListener(v -> {
            if (countdown.finished()) {
                return;
            }
            countdown.cancel();
            if (listener != null) {
                listener.onAdSkip();
            }
        });
        return view;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
