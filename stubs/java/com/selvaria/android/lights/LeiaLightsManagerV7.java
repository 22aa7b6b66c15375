package com.selvaria.android.lights;

import android.content.Context;

/**
 * Stand-in for the device's platform library, lights service version 7: version 6 with an
 * interlacing config for each rotation of the panel.
 */
public class LeiaLightsManagerV7 extends LeiaLightsManagerV6 {

    public enum ClockwiseOrientation { CLOCKWISE_0, CLOCKWISE_90, CLOCKWISE_180, CLOCKWISE_270 }

    public LeiaLightsManagerV7(Context context) {
        super(context, 7);
    }

    /**
     * The views across and down the rotated panel, and the rotation in degrees.
     */
    public float[] getInterlacingConfig(ClockwiseOrientation orientation) {
        ViewConfig.Size views = getViewConfig().numberOfViews;
        boolean turned = orientation.ordinal() % 2 == 1;
        return new float[] {turned ? views.y : views.x, turned ? views.x : views.y,
                orientation.ordinal() * 90};
    }
}
