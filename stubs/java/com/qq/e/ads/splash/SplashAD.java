// Stand-in for the GDT (优量汇) ad SDK's SplashAD: only the members this app calls. It puts a plain
// panel into the container, ticks down, and dismisses (removing the panel) at the end or when the
// skip view is tapped. An empty placement id gets the no-fill error.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import adstub.AdScreen;

public class SplashAD {
    private final Activity activity;
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;
    private Map<String, String> ext;

    /**
     * fetchTimeout is ignored here, whereas the SDK gives up the fetch and reports no ad once it
     * takes longer than that many milliseconds.
     */
    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchTimeout) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    /** Information about the loaded ad; null until loaded. */
    public Object getExt() {
        return ext;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        AdScreen.load(posId, () -> listener.onNoAD(AdError.noFill()), () -> {
            ext = new HashMap<>();
            ext.put("pos_id", posId);
            listener.onADLoaded(SystemClock.elapsedRealtime() + AdScreen.EXPIRE_MS);
            show(container);
        });
    }

    private void show(final ViewGroup container) {
        final FrameLayout panel = new FrameLayout(activity);
        final TextView corner = AdScreen.fill(panel, "", AdScreen.GDT);
        container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.setOnClickListener(v -> listener.onADClicked());
        listener.onADPresent();
        listener.onADExposure();
        final AdScreen.Countdown countdown = new AdScreen.Countdown(AdScreen.SPLASH_SECONDS) {
            @Override
            public void onTick(int left) {
                if (skipContainer == null) {
                    corner.setText("跳过 " + left);
                }
                listener.onADTick(left * 1000L);
            }

            @Override
            public void onFinish() {
                container.removeView(panel);
                listener.onADDismissed();
            }
        };
        View skip = skipContainer != null ? skipContainer : corner;
        skip.setOnClickListener(v -> countdown.finishNow());
        countdown.start();
    }
}
