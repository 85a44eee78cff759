package com.bradalix.permission.checker;

import android.content.Context;

import java.util.List;

/**
 * <p>Permission checker.</p>
 */
public interface PermissionChecker {

    /**
     * Check if the app has all the permissions.
     *
     * @param context     context.
     * @param permissions one or more permissions.
     * @return true, all the permissions are granted, otherwise false.
     */
    boolean hasPermission(Context context, String... permissions);

    /**
     * Check if the app has all the permissions.
     *
     * @param context     context.
     * @param permissions one or more permissions.
     * @return true, all the permissions are granted, otherwise false.
     */
    boolean hasPermission(Context context, List<String> permissions);
}
