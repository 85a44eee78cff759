/*
 * Builds and runs one runtime permission request. onGranted and onDenied set the callbacks, so set
 * them before start. start checks each permission with the standard checker and either reports
 * success at once or passes only the missing ones to PermissionActivity, registering itself as the
 * listener. When the activity answers, onRequestCallback checks the whole list again instead of
 * reading grant results. It then passes every requested permission to the granted callback, or the
 * ones still missing to the denied callback.
 */
package com.bradalix.permission.runtime;

import com.bradalix.permission.Action;
import com.bradalix.permission.checker.PermissionChecker;
import com.bradalix.permission.checker.StandardChecker;
import com.bradalix.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>One runtime permission request. {@link #start()} reports at once when everything is granted,
 * otherwise it asks through {@link PermissionActivity} and reports what came back.</p>
 */
public class PermissionRequest implements PermissionActivity.RequestListener {

    /**
     * One checker instance shared by every request.
     */
    private static final PermissionChecker STANDARD_CHECKER = new StandardChecker();

    private Source mSource;
    private String[] mPermissions;
    private Action<List<String>> mGranted;
    private Action<List<String>> mDenied;

    /**
     * Package-private, so requests are created through Runtime.permission.
     */
    PermissionRequest(Source source, String[] permissions) {
        this.mSource = source;
        this.mPermissions = permissions;
    }

    /**
     * Action to be taken when all permissions are granted; it gets every requested permission.
     */
    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.mGranted = granted;
        return this;
    }

    /**
     * Action to be taken when some permissions are denied; it gets the denied ones.
     */
    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.mDenied = denied;
        return this;
    }

    /**
     * Request permission.
     */
    public void start() {
        List<String> deniedList = getDeniedPermissions();
        if (deniedList.isEmpty()) {
            callbackSucceed();
        } else {
            // Only the missing permissions are asked for: if CAMERA is held and LOCATION is not,
            // the prompt asks for LOCATION only.
            PermissionActivity.requestPermission(mSource, deniedList.toArray(new String[0]), this);
        }
    }

    @Override
    public void onRequestCallback() {
        // For example, with [A, B] requested, A already held and B granted in the prompt, the list
        // is empty and the granted callback gets [A, B].
        List<String> deniedList = getDeniedPermissions();
        if (deniedList.isEmpty()) {
            callbackSucceed();
        } else if (mDenied != null) {
            mDenied.onAction(deniedList);
        }
    }

    private void callbackSucceed() {
        if (mGranted != null) {
            // A fixed-size list view over the array given at construction, in the original order.
            mGranted.onAction(Arrays.asList(mPermissions));
        }
    }

    private List<String> getDeniedPermissions() {
        List<String> deniedList = new ArrayList<String>();
        for (String permission : mPermissions) {
            if (!STANDARD_CHECKER.hasPermission(mSource.getContext(), permission)) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }
}
