package com.bradalix.permission;

import com.bradalix.permission.runtime.PermissionRequest;
import com.bradalix.permission.runtime.Runtime;
import com.bradalix.permission.source.Source;

/**
 * <p>Start build Rationale, {@link #runtime()} {@link #permission(String...)} can get {@link PermissionRequest} and {@link Runtime}.</p>
 */
public class Options {

    /**
     * Shared by every Runtime this instance creates.
     */
    private Source mSource;

    Options(Source source) {
        this.mSource = source;
    }

    /**
     * Set permissions.
     *
     * @param permission one or more Permission.
     * @return {@link PermissionRequest}.
     * @deprecated Use {@link Options#runtime()#permission()} better
     */
    @Deprecated
    public PermissionRequest permission(String... permission) {
        // Each call builds a new Runtime, so settings made on one request do not carry over to
        // another.
        return runtime().permission(permission);
    }

    /**
     * Set permissions.
     *
     * @param permissions one or more Permission.
     * @return {@link PermissionRequest}.
     * @deprecated Use {@link Options#runtime()#permission()} better
     */
    @Deprecated
    public PermissionRequest permission(String[]... permissions) {
        return runtime().permission(permissions);
    }

    /**
     * Get {@link Runtime} to apply permissions.
     *
     * @return {@link Runtime}.
     */
    public Runtime runtime() {
        // A new Runtime per call, all over the same source.
        return new Runtime(mSource);
    }
}
