/*
 * Self-animating loading spinner. Each frame is computed from the uptime clock, drawn, and then
 * the next frame is scheduled, so no Animator is needed. A centre dot shrinks and regrows while
 * two opposite 90-degree arcs rotate once per cycle and pull inward.
 */
package com.bradalix.sdk.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载指示器：中心圆点缩放，外圈两段弧旋转缩放
 */
public class LoadingIndicatorView extends View {
    /**
     * Length of one full rotation and pulse, in milliseconds.
     */
    private static final long DURATION = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float strokeWidth;

    public LoadingIndicatorView(Context context) {
        this(context, null);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp converted to pixels, for example 9px at density 3.
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(strokeWidth);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * 只有一种指示器（BallClipRotatePulseIndicator），任何名称都按它绘制
     */
    public void setIndicator(String name) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Phase in [0, 1): an uptime of 12345 ms gives t = 0.345.
        float t = (SystemClock.uptimeMillis() % DURATION) / (float) DURATION;
        // sin(πt) rises from 0 to 1 at t = 0.5 and falls back to 0, so the pulse has no jump when
        // t wraps.
        float pulse = (float) Math.sin(Math.PI * t);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the stroke width so the arcs' stroke stays inside the view.
        float radius = Math.min(cx, cy) - strokeWidth;

        paint.setStyle(Paint.Style.FILL);
        // Dot radius goes from radius/3 at pulse 0 down to 30% of that at pulse 1.
        canvas.drawCircle(cx, cy, radius / 3f * (1 - 0.7f * pulse), paint);

        paint.setStyle(Paint.Style.STROKE);
        // The arcs shrink to 60% of radius at the peak of the pulse.
        float arcRadius = radius * (1 - 0.4f * pulse);
        arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        canvas.save();
        canvas.rotate(360 * t, cx, cy);
        // Two 90-degree arcs 180 degrees apart, spanning -45..45 and 135..225 before rotation.
        canvas.drawArc(arcRect, -45, 90, false, paint);
        canvas.drawArc(arcRect, 135, 90, false, paint);
        canvas.restore();

        // Schedules the next frame; this loop is what keeps the view animating.
        postInvalidateOnAnimation();
    }
}
