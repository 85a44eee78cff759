/*
 * Contract for UI actions selected by an int type, for filling tip text views and for opening the
 * user page.
 */
package com.bradalix.sdk.contract;

import android.widget.TextView;

public interface ActionHandler {
    void handleAction(int type, boolean checked, ActionCallback callback);

    void showTips(TextView title, TextView content, String headerText, String contentText);

    void openPage(ActionCallback callback);
}
