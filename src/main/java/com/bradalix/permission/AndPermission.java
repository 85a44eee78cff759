package com.bradalix.permission;

import android.content.Context;

import com.bradalix.permission.checker.PermissionChecker;
import com.bradalix.permission.checker.StandardChecker;
import com.bradalix.permission.source.ContextSource;
import com.bradalix.permission.source.Source;

import java.util.List;

/**
 * <p>Entrance.</p>
 */
public class AndPermission {

    /**
     * Standard permission check.
     */
    private static final PermissionChecker PERMISSION_CHECKER = new StandardChecker();

    /**
     * Static entry point only; not meant to be instantiated.
     */
    private AndPermission() {
    }

    /**
     * Rationale options.
     *
     * @param context  context.
     * @return see {@link Options}.
     */
    public static Options with(Context context) {
        // Each call wraps the context in a new source; nothing is kept between requests.
        return new Options(new ContextSource(context));
    }

    /**
     * Start settings activity to set permission.
     *
     * @param context context.
     * @return see {@link Setting}.
     * @deprecated use {@link AndPermission#with(Context)#runtime()#setting()} better.
     */
    @Deprecated
    public static Setting permissionSetting(Context context) {
        return with(context).runtime().setting();
    }

    /**
     * Has dangerous permission.
     *
     * @param context     context.
     * @param permissions one or more Permission.
     * @return true, all of permission is already granted, otherwise false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty argument list returns true, since the checker then finds nothing denied.
        return PERMISSION_CHECKER.hasPermission(context, permissions);
    }

    /**
     * Has dangerous permission.
     *
     * @param context         context.
     * @param permissionArray join-permission array.
     * @return true, all of permission is already granted, otherwise false.
     */
    public static boolean hasPermissions(Context context, String[]... permissionArray) {
        // Every group must be fully granted; stops at the first group with a denied permission. No
        // groups at all gives true.
        for (String[] permissions : permissionArray) {
            if (!PERMISSION_CHECKER.hasPermission(context, permissions))
                return false;
        }
        return true;
    }

    /**
     * Has always denied permission, set up permission in settings first.
     *
     * @param context      context.
     * @param deniedPermissions one or more Permission.
     * @return true or false.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, String... deniedPermissions) {
        return hasAlwaysDeniedPermission(new ContextSource(context), deniedPermissions);
    }

    /**
     * Has always denied permission, set up permission in settings first.
     *
     * @param context      context.
     * @param deniedPermissions one or more Permission.
     * @return true or false.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(new ContextSource(context), deniedPermissions);
    }

    /**
     * Has always denied permission, set up permission in settings first.
     *
     * @param source       Source.
     * @param deniedPermissions one or more Permission.
     * @return true or false.
     */
    private static boolean hasAlwaysDeniedPermission(Source source, String... deniedPermissions) {
        // Pass only permissions that were denied; the grant state itself is not checked here. True
        // at the first permission for which the source reports no rationale; an empty list gives
        // false.
        for (String deniedPermission : deniedPermissions) {
            if (!source.isShowRationalePermission(deniedPermission))
                return true;
        }
        return false;
    }

    /**
     * Has always denied permission, set up permission in settings first.
     *
     * @param source       Source.
     * @param deniedPermissions one or more Permission.
     * @return true or false.
     */
    private static boolean hasAlwaysDeniedPermission(Source source, List<String> deniedPermissions) {
        // Same rule as the array form, for callers holding a List.
        for (String deniedPermission : deniedPermissions) {
            if (!source.isShowRationalePermission(deniedPermission))
                return true;
        }
        return false;
    }
}
