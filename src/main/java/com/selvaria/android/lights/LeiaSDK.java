/*
 * Picks a display manager by building each platform version's lights manager from 7 down to 4,
 * then the unversioned one, and returning the first that succeeds. A NoClassDefFoundError while
 * building is taken to mean that version is absent; it is logged and the next older version tried.
 */
package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the library.
 */
public class LeiaSDK {
    private static final String TAG = "LeiaSDK";

    /**
     * Returns the display manager for the device's platform library, newest first, or null when
     * the device has none.
     */
    public static LeiaDisplayManager getDisplayManager(Context context) {
        try {
            return new LeiaDisplayManagerV7Impl(context, new LeiaLightsManagerV7(context));
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "No platform 7: " + e);
        }
        try {
            return new LeiaDisplayManagerV6Impl(context, new LeiaLightsManagerV6(context));
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "No platform 6: " + e);
        }
        try {
            return new LeiaDisplayManagerV5Impl(context, new LeiaLightsManagerV5(context));
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "No platform 5: " + e);
        }
        try {
            return new LeiaDisplayManagerV4Impl(new LeiaLightsManagerV4(context));
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "No platform 4: " + e);
        }
        // If even the unversioned lights manager fails, through a missing class or a runtime
        // error, there is no platform and null is returned.
        LeiaLightsManager leiaLightsManager;
        try {
            leiaLightsManager = new LeiaLightsManager(context);
        } catch (NoClassDefFoundError | RuntimeException e) {
            Log.w(TAG, "No platform library: " + e);
            return null;
        }
        try {
            // getVersion is only a probe: its presence picks the V3 manager, its absence, a
            // NoSuchMethodError, picks V2.
            LeiaLightsManager.getVersion();
            return new LeiaDisplayManagerV3Impl(leiaLightsManager);
        } catch (NoSuchMethodError e) {
            // the legacy 2.0 platform has no getVersion()
            return new LeiaDisplayManagerV2Impl(leiaLightsManager);
        }
    }
}
