// Stand-in for the GDT (优量汇) ad SDK's UnifiedInterstitialAD: only the members this app calls.
// A load answers received and cached (or the no-fill error for an empty placement id); shown as a
// popup it reports opened and exposed, plays a short "video" countdown to the media listener,
// and its "×" closes it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import adstub.AdScreen;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private long expireAt;
    private boolean shown;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in's ads play no sound or video frames, so the option changes nothing. */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        AdScreen.load(posId, () -> listener.onNoAD(AdError.noFill()), () -> {
            expireAt = SystemClock.elapsedRealtime() + AdScreen.EXPIRE_MS;
            shown = false;
            listener.onADReceive();
            listener.onVideoCached();
        });
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** Loaded, not yet shown and not expired. */
    public boolean isValid() {
        return expireAt > 0 && !shown && SystemClock.elapsedRealtime() < expireAt;
    }

    public void showAsPopupWindow(Activity activity) {
        shown = true;
        FrameLayout panel = new FrameLayout(activity);
        final TextView close = AdScreen.fill(panel, "×", AdScreen.GDT);
        final Dialog dialog = AdScreen.show(activity, panel, false);
        panel.setOnClickListener(v -> listener.onADClicked());
        listener.onADOpened();
        listener.onADExposure();
        final AdScreen.Countdown video = new AdScreen.Countdown(AdScreen.VIDEO_SECONDS) {
            @Override
            public void onTick(int left) {
                close.setText(left + "s  ×");
            }

            @Override
            public void onFinish() {
                close.setText("×");
                if (mediaListener != null) {
                    mediaListener.onVideoComplete();
                }
            }
        };
        close.setOnClickListener(v -> {
            video.cancel();
            dialog.dismiss();
            listener.onADClosed();
        });
        if (mediaListener != null) {
            mediaListener.onVideoInit();
            mediaListener.onVideoStart();
        }
        video.start();
    }
}
