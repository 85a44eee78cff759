// Stand-in for the GDT (优量汇) ad SDK's UnifiedBannerView: only the members this app calls. A load
// fills the view with a plain panel and answers received (or the no-fill error for an empty
// placement id); placed on screen by the app it reports exposure; its "×" reports closed.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import adstub.AdScreen;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                UnifiedBannerView.this.listener.onADExposure();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void loadAD() {
        AdScreen.load(posId, () -> listener.onNoAD(AdError.noFill()), () -> {
            removeAllViews();
            TextView close = AdScreen.fill(this, "×", AdScreen.GDT);
            setOnClickListener(v -> listener.onADClicked());
            close.setOnClickListener(v -> listener.onADClosed());
            listener.onADReceive();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
