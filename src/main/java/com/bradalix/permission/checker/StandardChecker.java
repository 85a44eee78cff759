/*
 * Decides whether every permission in a list is currently granted to this process. Each permission
 * must pass the classic permission check and, when the system maps it to an app op, the mode of
 * that op.
 */
package com.bradalix.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * <p>Standard Checker.</p>
 */
public final class StandardChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        return hasPermission(context, Arrays.asList(permissions));
    }

    @Override
    public boolean hasPermission(Context context, List<String> permissions) {
        // Before Android 6.0, permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        AppOpsManager appOpsManager = null;
        for (String permission : permissions) {
            // Standard check.
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED)
                return false;

            String op = AppOpsManager.permissionToOp(permission);
            // If no op is returned, the Permission is not risky.
            if (TextUtils.isEmpty(op))
                continue;

            // The AppOpsManager is fetched once, and only when some permission maps to an op.
            if (appOpsManager == null)
                appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            // check again.
            int mode = appOpsManager.checkOpNoThrow(op, android.os.Process.myUid(), context.getPackageName());
            // MODE_FOREGROUND counts as granted, so a permission allowed only in the foreground
            // passes.
            if (mode != AppOpsManager.MODE_ALLOWED && mode != AppOpsManager.MODE_FOREGROUND)
                return false;
        }
        // An empty list also reaches this line and passes.
        return true;
    }
}
