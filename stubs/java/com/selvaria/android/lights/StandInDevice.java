package com.selvaria.android.lights;

/**
 * Stand-in, not the platform: the platform version of the stand-in device, the system property
 * {@code lights.platform} (default 7). A lights manager class newer than that version is missing,
 * as on a device without it.
 */
final class StandInDevice {
    static final String TAG = "LightsStandIn";

    static int platform() {
        return Integer.getInteger("lights.platform", 7);
    }

    static void require(int version, Class<?> lightsManagerClass) {
        if (platform() < version) {
            throw new NoClassDefFoundError(lightsManagerClass.getName());
        }
    }
}
