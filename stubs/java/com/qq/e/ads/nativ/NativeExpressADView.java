// Stand-in for the GDT (优量汇) ad SDK's NativeExpressADView (one feed ad): only the members this
// app calls. render() draws a plain panel and answers render success; on screen it reports
// exposure; its "×" reports closed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import adstub.AdScreen;


public class NativeExpressADView extends FrameLayout {
    /** GDT's pattern type of an ad with two images and two texts; 2 would be a video. */
    private static final int PATTERN_IMAGE = 1;

    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        // A height of 0 or less, including the automatic -2, becomes a fixed 100 dp here, whereas
        // the SDK sizes an automatic-height ad to its content; a width of 0 or less fills the
        // parent.
        setLayoutParams(new ViewGroup.LayoutParams(
                size.width > 0 ? AdScreen.dp(context, size.width) : ViewGroup.LayoutParams.MATCH_PARENT,
                AdScreen.dp(context, size.height > 0 ? size.height : 100)));
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                NativeExpressADView.this.listener.onADExposure(NativeExpressADView.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public BoundData getBoundData() {
        return new BoundData();
    }

    /** Image ads play no video, so the media listener gets no events. */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public void render() {
        AdScreen.post(() -> {
            removeAllViews();
            TextView close = AdScreen.fill(this, "×", AdScreen.GDT);
            setOnClickListener(v -> listener.onADClicked(this));
            close.setOnClickListener(v -> listener.onADClosed(this));
            listener.onRenderSuccess(this);
        });
    }

    public static class BoundData {
        public int getAdPatternType() {
            return PATTERN_IMAGE;
        }
    }
}
