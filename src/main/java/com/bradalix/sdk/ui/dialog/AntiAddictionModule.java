/*
 * Dismisses the anti-addiction alert, which AlertDialog2 shows and owns.
 */
package com.bradalix.sdk.ui.dialog;

/**
 * <pre>
 * desc   : 防沉迷提示（由 AlertDialog2 显示）
 * </pre>
 */
public class AntiAddictionModule {

    public static void release() {
        AlertDialog2.dismissAlert();
    }
}
