/*
 * Source over a plain Context. It launches activities itself and reports rationale only when the
 * context is an Activity.
 */
package com.bradalix.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * <p>A source over a context; rationale is only known when the context is an activity.</p>
 */
public class ContextSource extends Source {

    private Context mContext;

    public ContextSource(Context context) {
        this.mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void startActivity(Intent intent) {
        // Outside an activity a new task is required.
        if (!(mContext instanceof Activity)) {
            // The flag is added to the caller's own intent object, so it stays set after this
            // call.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    @Override
    public boolean isShowRationalePermission(String permission) {
        // shouldShowRequestPermissionRationale exists only from API 23. Earlier versions and
        // non-activity contexts always answer false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        if (mContext instanceof Activity) {
            return ((Activity) mContext).shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
