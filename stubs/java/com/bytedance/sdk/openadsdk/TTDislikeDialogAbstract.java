// Stand-in for the Pangle (TT) ad SDK's TTDislikeDialogAbstract (base of a custom dislike
// dialog): only the members this app uses. It lays out the subclass's layout on create.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract int getLayoutId();

    public abstract ViewGroup.LayoutParams getLayoutParams();

    /**
     * These ids are never read here, while Pangle fills the list views with these ids with the
     * dislike reasons.
     */
    public abstract int[] getTTDislikeListViewIds();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setContentView(getLayoutId());
        } else {
            setContentView(getLayoutInflater().inflate(getLayoutId(), null), params);
        }
    }

    /** The network's page about personalised ads; the stand-in has no such page and only logs. */
    protected void startPersonalizePromptActivity() {
        Log.d("TTDislikeDialog", "personalize prompt");
    }
}
