package com.selvaria.android.lights.config;

/**
 * Rotations of the display from its natural orientation, clockwise.
 */
public enum ClockwiseOrientation {
    /**
     * The constants run in quarter turns, so the ordinal times 90 gives the degrees, 3 × 90 = 270.
     */
    CLOCKWISE_0,
    CLOCKWISE_90,
    CLOCKWISE_180,
    CLOCKWISE_270
}
