// Stand-in for the Pangle (TT) ad SDK's TTNativeExpressAd (banner and interstitial express ads):
// only the members this app calls. render() answers render success with a plain panel; the app
// places a banner's panel itself, an interstitial's is shown in a popup. The panel reports shown
// once on screen; its "×" closes: a popup is dismissed (onAdDismiss), a banner goes through the
// dislike callback, or is removed from its container when there is none.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import adstub.AdScreen;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private final boolean interaction;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private FrameLayout view;
    private Dialog dialog;

    TTNativeExpressAd(Context context, AdSlot slot, boolean interaction) {
        this.context = context;
        this.slot = slot;
        this.interaction = interaction;
    }

    /**
     * onRenderFail is never called here, while Pangle reports a failed render through it.
     */
    public void render() {
        AdScreen.post(() -> {
            View v = getExpressView();
            if (listener != null) {
                listener.onRenderSuccess(v, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
            }
        });
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** A landing-page ad downloads nothing, so the listener gets no events. */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    /** The stand-in has one creative per ad, so there is nothing to slide to. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    /** Shows an interstitial in a popup once rendered; a banner is placed by the app, so it does nothing there. */
    public void showInteractionExpressAd(final Activity activity) {
        if (!interaction) {
            return;
        }
        AdScreen.post(() -> dialog = AdScreen.show(activity, getExpressView(), false));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * activity is ignored here, while Pangle uses it to show its own dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    private FrameLayout getExpressView() {
        if (view != null) {
            return view;
        }
        view = new FrameLayout(context);
        TextView close = AdScreen.fill(view, "×", AdScreen.TT);
        float w = slot.getExpressViewAcceptedWidth();
        float h = slot.getExpressViewAcceptedHeight();
        view.setLayoutParams(new ViewGroup.LayoutParams(
                w > 0 ? AdScreen.dp(context, w) : ViewGroup.LayoutParams.MATCH_PARENT,
                AdScreen.dp(context, h > 0 ? h : 60)));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(v, getInteractionType());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, getInteractionType());
            }
        });
        close.setOnClickListener(v -> close());
        return view;
    }

    private void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        } else if (dislikeCallback != null) {
            // The first reason is picked at once with no dialog, while Pangle first shows its
            // dislike dialog and calls onShow.
            dislikeCallback.onSelected(0, "不感兴趣", false);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
