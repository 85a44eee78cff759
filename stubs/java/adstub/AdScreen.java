// Part of the ad SDK stand-ins (TT/Pangle, GDT, TopOn): their ad views and main-thread
// scheduling: plain solid-colour panels, dialogs and countdowns used by the other stand-in classes.
package adstub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdScreen {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Time the network takes to answer a request, in ms. */
    private static final long ANSWER_DELAY = 300;
    public static final int SPLASH_SECONDS = 5;
    public static final int VIDEO_SECONDS = 5;
    /** How long a loaded ad stays valid, in ms. */
    public static final long EXPIRE_MS = 30 * 60 * 1000L;
    /** Panel colours, one a network. */
    public static final int TT = 0xFF2D6CDF;
    public static final int GDT = 0xFF1AAD19;
    public static final int TOPON = 0xFFFF7A00;

    private AdScreen() {
    }

    public static void post(Runnable r) {
        MAIN.postDelayed(r, ANSWER_DELAY);
    }

    /** Answers a load after the network delay: loaded, or noFill for an empty placement id. */
    public static void load(String placementId, Runnable noFill, Runnable loaded) {
        post(TextUtils.isEmpty(placementId) ? noFill : loaded);
    }

    /** Fills the panel with a solid colour and the word 广告; returns its corner label (skip/close). */
    public static TextView fill(FrameLayout panel, String cornerText, int color) {
        Context c = panel.getContext();
        panel.setBackgroundColor(color);
        TextView word = new TextView(c);
        word.setText("广告");
        word.setTextColor(Color.WHITE);
        word.setTextSize(20);
        panel.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView corner = new TextView(c);
        corner.setText(cornerText);
        corner.setTextColor(Color.WHITE);
        corner.setPadding(dp(c, 12), dp(c, 6), dp(c, 12), dp(c, 6));
        panel.addView(corner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return corner;
    }

    /** Shows the panel in a full-screen dialog, or in a 300dp popup. */
    public static Dialog show(Activity activity, FrameLayout panel, boolean fullScreen) {
        Dialog dialog = fullScreen ? new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        int size = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : dp(activity, 300);
        dialog.setContentView(panel, new ViewGroup.LayoutParams(size, size));
        dialog.show();
        return dialog;
    }

    public static int dp(Context c, float dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    /** Ticks once a second from the given number of seconds down to 1, then finishes. */
    public abstract static class Countdown implements Runnable {
        private int left;

        public Countdown(int seconds) {
            left = seconds;
        }

        public void start() {
            run();
        }

        public void cancel() {
            MAIN.removeCallbacks(this);
        }

        /** Ends the countdown now (a skip); does nothing once it has finished. */
        public void finishNow() {
            if (!finished()) {
                cancel();
                left = 0;
                run();
            }
        }

        public boolean finished() {
            return left < 0;
        }

        @Override
        public void run() {
            if (left > 0) {
                onTick(left--);
                MAIN.postDelayed(this, 1000);
            } else {
                left = -1;
                onFinish();
            }
        }

        public abstract void onTick(int left);

        public abstract void onFinish();
    }
}
