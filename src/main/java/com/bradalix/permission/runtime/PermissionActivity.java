/*
 * Transparent relay activity for runtime permission prompts. requestPermission stores the listener
 * in a static field and starts this activity with the permissions as an extra. onCreate asks the
 * system, and deliver runs from the result callback, or at once below API 23; it clears the
 * listener, finishes and then notifies. The static field holds one pending request: a second call
 * before the first delivers replaces the first listener.
 */
package com.bradalix.permission.runtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bradalix.permission.source.Source;

/**
 * <p>Transparent activity that asks the system for permissions and reports back once the user
 * has answered.</p>
 */
public final class PermissionActivity extends Activity {

    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    /**
     * Only one request is in flight at a time, and the result handler never checks the code.
     */
    private static final int REQUEST_CODE = 1;

    interface RequestListener {
        void onRequestCallback();
    }

    /**
     * Only one request runs at a time; a listener cannot travel in the intent.
     */
    private static RequestListener sRequestListener;

    static void requestPermission(Source source, String[] permissions, RequestListener listener) {
        // Overwrites any listener still pending from an earlier request.
        sRequestListener = listener;
        Intent intent = new Intent(source.getContext(), PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        source.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // Below API 23 permissions are granted at install, so there is nothing to ask and the
        // result is delivered immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        deliver();
    }

    private void deliver() {
        // The field is read and cleared before notifying, so a listener that starts a new request
        // keeps its new listener instead of having it wiped.
        RequestListener listener = sRequestListener;
        sRequestListener = null;
        finish();
        if (listener != null) {
            listener.onRequestCallback();
        }
    }
}
