/*
 * Base for presenter-backed dialogs: the constructor inflates the subclass layout, binds its
 * views, then creates a presenter and attaches the dialog to it. Subclasses supply only these
 * three hooks.
 */
package com.bradalix.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bradalix.sdk.ui.presenter.DialogPresenter;
import com.bradalix.sdk.util.MResource;

/**
 * 弹窗基类：加载布局、绑定控件并创建presenter
 */
public abstract class BaseDialog<V, P extends DialogPresenter<V>> extends Dialog implements View.OnClickListener {
    protected P presenter;
    protected Context context;

    public BaseDialog(Activity activity) {
        this(activity, MResource.getStyleId(activity, "lt_dialog_style"));
    }

    @SuppressWarnings("unchecked")
    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.context = activity;
        // The hooks run inside the superclass constructor, before the subclass's field
        // initializers and constructor body, so they must not rely on subclass fields set there.
        View view = View.inflate(activity, getLayoutId(), null);
        setContentView(view);
        bindViews(view);
        presenter = createPresenter();
        if (presenter != null) {
            // The unchecked cast assumes the subclass implements V; a mismatch shows up only when
            // the presenter calls a view method.
            presenter.attachView((V) this);
        }
    }

    public abstract int getLayoutId();

    protected abstract P createPresenter();

    public abstract void bindViews(View view);

    public int getLayoutResId(String name) {
        return MResource.getLayoutId(context, name);
    }

    public int getIdResId(String name) {
        return MResource.getId(context, name);
    }
}
