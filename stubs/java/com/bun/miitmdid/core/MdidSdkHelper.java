// Stand-in for MIIT mdid (com.bun.miitmdid.core.MdidSdkHelper): only the members this app calls.
// The device identifier is the device's ANDROID_ID ("" when the device has none); the result is
// delivered through the listener before InitSdk returns, so InitSdk returns the success code 0.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper";

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // The real MSA SDK reads the OAID from the phone vendor's identifier service, not from
        // ANDROID_ID.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = androidId == null ? "" : androidId;
        if (isLogOn) {
            Log.d(TAG, "OAID: " + oaid);
        }
        listener.OnSupport(!oaid.isEmpty(), new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
