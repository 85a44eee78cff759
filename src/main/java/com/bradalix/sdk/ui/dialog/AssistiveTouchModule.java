/*
 * Maps a visibility flag and a release call straight onto AssistiveTouchController's show, hide
 * and release.
 */
package com.bradalix.sdk.ui.dialog;

import com.bradalix.sdk.ui.floatview.AssistiveTouchController;

/**
 * <pre>
 * desc   : 悬浮球显示/隐藏
 * </pre>
 */
public class AssistiveTouchModule {

    public static void setVisible(boolean visible) {
        if (visible) {
            AssistiveTouchController.show();
        } else {
            AssistiveTouchController.hide();
        }
    }

    public static void release() {
        AssistiveTouchController.release();
    }
}
