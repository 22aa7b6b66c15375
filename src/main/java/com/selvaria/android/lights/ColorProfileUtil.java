package com.selvaria.android.lights;

import android.content.Context;
import android.provider.Settings;

/**
 * Colour profiles for platforms whose lights service has no colour profile call: the profile of
 * each backlight mode is kept in the system settings.
 */
class ColorProfileUtil {
    static final String SETTING_PREFIX = "color_profile_";

    static void setColorProfile(LeiaDisplayManager.BacklightMode backlightMode,
                                LeiaDisplayManager.ColorProfile colorProfile, Context context) {
        // The key is the prefix plus the lower-cased constant name, so MODE_3D with COOL stores 2
        // under color_profile_mode_3d. Writing system settings needs the write-settings
        // permission.
        Settings.System.putInt(context.getContentResolver(),
                SETTING_PREFIX + backlightMode.name().toLowerCase(), colorProfile.mSystemCode);
    }
}
