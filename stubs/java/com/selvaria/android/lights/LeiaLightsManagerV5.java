package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the device's platform library, lights service version 5: version 4's panel and
 * calibration, with colour profiles and 3D availability.
 */
public class LeiaLightsManagerV5 extends LeiaLightsManagerV4 {

    public enum ColorProfile { STANDARD, WARM, COOL }

    public LeiaLightsManagerV5(Context context) {
        this(context, 5);
    }

    LeiaLightsManagerV5(Context context, int version) {
        super(context, version);
    }

    public boolean is3DModeAvailable() {
        return true;
    }

    public void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile) {
        Log.i(StandInDevice.TAG, "setColorProfile " + backlightMode + " " + colorProfile);
    }
}
