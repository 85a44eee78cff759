/*
 * Floating menu ball added straight onto the current activity's decor view and kept in a static
 * field. show builds it on first use or when the activity has changed, then makes it visible. hide
 * only sets it gone, and release detaches it and drops the reference. Tapping the ball opens
 * FloatWindowModule.
 */
package com.bradalix.sdk.ui.floatview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.ui.dialog.FloatWindowModule;

/**
 * <pre>
 * desc   : 悬浮球，点击打开悬浮菜单
 * </pre>
 */
public class AssistiveTouchController {
    private static TextView ballView;

    public static void show() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A ball built for an earlier activity is removed from that window and rebuilt here, so
        // the ball always belongs to the current activity.
        if (ballView == null || ballView.getContext() != activity) {
            release();
            // 48 dp in pixels, e.g. a density of 2.0 gives 96 px and 3.0 gives 144 px.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(Color.parseColor("#4b7eff"));
            ballView = new TextView(activity);
            ballView.setBackground(background);
            ballView.setGravity(Gravity.CENTER);
            ballView.setTextColor(Color.WHITE);
            ballView.setText("菜单");
            ballView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FloatWindowModule.show();
                }
            });
            // The cast assumes the decor view is a FrameLayout; the ball sits at the start edge,
            // centred vertically, above the activity content.
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.addView(ballView, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        ballView.setVisibility(View.VISIBLE);
    }

    public static void hide() {
        if (ballView != null) {
            // The ball stays attached, so the next show only makes it visible again instead of
            // re-adding it.
            ballView.setVisibility(View.GONE);
        }
    }

    public static void release() {
        if (ballView != null && ballView.getParent() != null) {
            ((ViewGroup) ballView.getParent()).removeView(ballView);
        }
        ballView = null;
    }
}
