/*
 * Base for the SDK's dialogs. The constructor styles a borderless, centered, full-screen-flagged
 * window that the back key cannot cancel, then inflates the subclass layout and passes it to
 * initViews. Subclasses supply the layout id and bind views, and resource ids are looked up by
 * name through MResource against the host activity.
 */
package com.garvefen.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bradalix.sdk.util.MResource;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Activity activity;

    protected BaseDialog(Activity activity)  {
        super(activity, MResource.getStyleId(activity, "lt_dialog_style"));
        // activity must be set before getContentLayout and initViews run below, since both resolve
        // resource names through it.
        this.activity = activity;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            getWindow().setAttributes(lp);
        }
        View contentView = View.inflate(activity, getContentLayout(), null);
        setContentView(contentView);
        // initViews runs inside this super constructor, before subclass field initializers run. A
        // subclass field assigned in initViews must not have an initializer, or the initializer
        // would overwrite it afterwards.
        initViews(contentView);
    }

    public abstract int getContentLayout();

    protected int getResourceId(String valueName){
        return MResource.getId(activity, valueName);
    }

    public abstract void initViews(View view);

    @Override
    public void onClick(View v) {}

    public int getLayoutResource(String layoutName) {
        return MResource.getLayoutId(activity, layoutName);
    }
}
