// Stand-in for the GDT (优量汇) ad SDK's RewardVideoAD: only the members this app calls. A load
// answers loaded and cached (or the no-fill error for an empty placement id); shown full screen
// it reports shown and exposed, counts down, then rewards (with a transaction id) and completes;
// its corner label then closes it.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import adstub.AdScreen;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireAt;
    private boolean shown;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in's ads download no apps, so no confirmation is ever asked. */
    public void setDownloadConfirmListener(DownloadConfirmListener confirmListener) {
    }

    /** The network's server-side reward callback is not made by the stand-in. */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        AdScreen.load(posId, () -> listener.onError(AdError.noFill()), () -> {
            expireAt = SystemClock.elapsedRealtime() + AdScreen.EXPIRE_MS;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /** In SystemClock.elapsedRealtime() time. */
    public long getExpireTimestamp() {
        return expireAt;
    }

    public void showAD(Activity activity) {
        shown = true;
        FrameLayout panel = new FrameLayout(activity);
        final TextView corner = AdScreen.fill(panel, "", AdScreen.GDT);
        final Dialog dialog = AdScreen.show(activity, panel, true);
        panel.setOnClickListener(v -> listener.onADClick());
        listener.onADShow();
        listener.onADExpose();
        new AdScreen.Countdown(AdScreen.VIDEO_SECONDS) {
            @Override
            public void onTick(int left) {
                corner.setText(left + "s");
            }

            @Override
            public void onFinish() {
                Map<String, Object> reward = new HashMap<>();
                // A random id made on the device (a UUID without its hyphens), whereas the SDK's
                // transId is issued by the ad network rather than made locally.
                reward.put("transId", UUID.randomUUID().toString().replace("-", ""));
                listener.onReward(reward);
                listener.onVideoComplete();
                corner.setText("关闭");
                corner.setOnClickListener(v -> {
                    dialog.dismiss();
                    listener.onADClose();
                });
            }
        }.start();
    }
}
