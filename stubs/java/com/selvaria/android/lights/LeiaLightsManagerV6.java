package com.selvaria.android.lights;

import android.content.Context;

/**
 * Stand-in for the device's platform library, lights service version 6: as version 5.
 */
public class LeiaLightsManagerV6 extends LeiaLightsManagerV5 {

    public LeiaLightsManagerV6(Context context) {
        this(context, 6);
    }

    LeiaLightsManagerV6(Context context, int version) {
        super(context, version);
    }
}
