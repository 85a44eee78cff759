/*
 * Shows centered toasts with a custom SDK layout through one shared instance, dropping repeats of
 * the same text within three seconds. The first context passed is kept for all later toasts, and
 * the map of last-shown times gains one entry per distinct text.
 */
package com.bradalix.sdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class ToastUtil {
    private static ToastUtil toast;
    private Context context;

    private ToastUtil(Context context) {
        this.context = context;
    }

    private HashMap<String, Long> map = new HashMap<String, Long>();

    public static ToastUtil getInstance(Context context) {
        if (toast == null) {
            toast = new ToastUtil(context);
        }
        return toast;
    }

    public static void show(Context context, String text) {
        ToastUtil.getInstance(context).makeText(text);
    }

    public void makeText(String text) {
        makeText(text, Toast.LENGTH_SHORT);
    }

    public void makeText(String text, int duration) {

        // 同一内容3秒内不重复显示
        Long time = map.get(text);
        // Example: "Saved" shown at 0 ms; a repeat at 2500 ms is skipped, while one at 3000 ms is
        // shown and starts a new window.
        if (time != null && System.currentTimeMillis() - time < 3000) {
            return;
        }

        View view = View.inflate(context, MResource.getLayoutId(context, "ltsdk_toast"), null);
        TextView textView = view.findViewById(MResource.getId(context, "ylhd_toast_text"));
        textView.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The time is stored only when a toast is actually shown, so skipped calls don't extend
        // the window.
        map.put(text, System.currentTimeMillis());
    }
}
