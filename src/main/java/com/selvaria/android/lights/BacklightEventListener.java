package com.selvaria.android.lights;

import java.util.Set;

/**
 * Told of backlight mode changes and of the reasons the platform gives for keeping 3D off.
 */
public interface BacklightEventListener {

    void onBacklightModeChanged(LeiaDisplayManager.BacklightMode backlightMode);

    /**
     * Each call gets its own copy of the set, so changing it affects nothing else.
     */
    void onBacklightDisableReasonChanged(Set<BacklightDisableReason> backlightDisableReasons);
}
