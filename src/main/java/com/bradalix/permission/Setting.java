/*
 * Opens the system settings details screen for this app, where the user can grant permissions by
 * hand.
 */
package com.bradalix.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.bradalix.permission.source.Source;

/**
 * <p>Opens the app's details page in the system settings, where permissions can be granted.</p>
 */
public class Setting {

    private Source mSource;

    public Setting(Source source) {
        this.mSource = source;
    }

    /**
     * Start the setting page.
     */
    public void start() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the URI package:<this app's package name> from the source's context, so the
        // settings page opens for this app.
        intent.setData(Uri.fromParts("package", mSource.getContext().getPackageName(), null));
        mSource.startActivity(intent);
    }
}
