/*
 * What the alert presenter reads from its dialog: type, logout flag and text views.
 */
package com.bradalix.sdk.ui.view;

import android.widget.TextView;

public interface AlertView {
    boolean isForceLogout();

    int getType();

    TextView getTitleView();

    TextView getContentView();
}
