// Stand-in for the Pangle (TT) ad SDK's TTDislikeListView (the list in a custom dislike dialog):
// a plain ListView that can be inflated from a layout.
package com.bytedance.sdk.openadsdk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TTDislikeListView extends ListView {
    public TTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
