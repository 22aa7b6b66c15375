/*
 * Reasons the backlight can be disabled, each holding a distinct single-bit value returned by
 * getVal.
 */
package com.selvaria.android.lights;

public enum BacklightDisableReason { OVERHEAT(0x01), OVERBRIGHT(0x02), FOCUS_CHANGED(0x04), UI_OVERLAY(0x08), UNKNOWN(0x80);
    int val;

    BacklightDisableReason(int i) {
        val = i;
    }

    public int getVal(){
        return val;
    }
}
