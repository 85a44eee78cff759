// Stand-in for the TopOn (AnyThink) ad SDK's ATBannerView: only the members this app calls. A load
// fills the view with a plain panel and answers loaded (or the no-fill error for an empty
// placement id); placed on screen by the app it reports shown; its "×" reports closed.
package com.anythink.banner.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;
import adstub.AdScreen;

public class ATBannerView extends FrameLayout {
    private final ATAdInfo info = new ATAdInfo();
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null && getChildCount() > 0) {
                    listener.onBannerShow(info);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /** User extras for the networks' server-side callbacks, which the stand-in does not make. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    /** The stand-in's ads download no apps, so the listener gets no events. */
    public void setAdDownloadListener(ATAppDownloadListener downloadListener) {
    }

    public void loadAd() {
        // The answer comes after a fixed delay and fails only for an empty placement id, unlike
        // the TopOn SDK, which asks the ad network and can fail for other reasons.
        AdScreen.load(placementId, () -> listener.onBannerFailed(AdError.noFill()), () -> {
            removeAllViews();
            TextView close = AdScreen.fill(this, "×", AdScreen.TOPON);
            setOnClickListener(v -> listener.onBannerClicked(info));
            close.setOnClickListener(v -> listener.onBannerClose(info));
            listener.onBannerLoaded();
        });
    }
}
