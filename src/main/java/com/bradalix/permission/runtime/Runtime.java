/*
 * Factory for permission requests and for the settings page, all bound to the source given at
 * construction.
 */
package com.bradalix.permission.runtime;

import com.bradalix.permission.Setting;
import com.bradalix.permission.source.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Runtime permissions.</p>
 */
public class Runtime {

    private Source mSource;

    public Runtime(Source source) {
        this.mSource = source;
    }

    /**
     * One or more permissions.
     */
    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(mSource, permissions);
    }

    /**
     * One or more permission groups, joined into one request.
     */
    public PermissionRequest permission(String[]... groups) {
        List<String> permissionList = new ArrayList<String>();
        for (String[] group : groups) {
            for (String permission : group) {
                permissionList.add(permission);
            }
        }
        return new PermissionRequest(mSource, permissionList.toArray(new String[0]));
    }

    /**
     * Permission settings page.
     */
    public Setting setting() {
        return new Setting(mSource);
    }
}
