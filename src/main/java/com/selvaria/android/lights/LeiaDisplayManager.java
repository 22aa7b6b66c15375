package com.selvaria.android.lights;

import android.content.Context;

/**
 * A Leia display, as one platform version's lights service presents it; obtained from
 * {@link LeiaSDK#getDisplayManager(Context)}.
 */
public interface LeiaDisplayManager {

    /**
     * Only these two modes reach listeners; the state machines map their platform modes onto them.
     */
    enum BacklightMode {
        MODE_2D,
        MODE_3D
    }

    /**
     * Colour profiles; the system code of each is its place in the platform's own list.
     */
    enum ColorProfile {
        /**
         * The codes are given by hand, so reordering the constants keeps each code, and a new
         * profile needs the code the platform uses for it.
         */
        STANDARD(0),
        WARM(1),
        COOL(2);

        public final int mSystemCode;

        ColorProfile(int systemCode) {
            mSystemCode = systemCode;
        }
    }

    String getPlatformVersion();

    BacklightMode getBacklightMode();

    DisplayConfig getDisplayConfig();

    void restoreDefaults();

    void setBrightnessLevel(int brightness);

    void setAlignmentOffset(float v, float h);

    void setViewSharpeningCoefficients(float act1P, float act2P, float act1L, float act2L);

    void setSystemDisparity(int systemDisparity);

    void setBacklightTransition(float startTransition, float endTransition);

    float[] getBacklightRatios(BacklightMode backlightMode);

    void setBacklightRatios(BacklightMode backlightMode, float ratio1, float ratio2);

    void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context);

    void setBacklightMode(BacklightMode backlightMode);

    void requestBacklightMode(BacklightMode backlightMode);

    void registerBacklightEventListener(BacklightEventListener backlightEventListener);

    void deregisterBacklightEventListener(BacklightEventListener backlightEventListener);

    // LifecycleListener

    void onResume();

    void onPause();

    void onWindowFocusedChanged(boolean hasFocus);

    /** Releases what the manager holds in the system, such as a broadcast receiver. */
    default void onDestroy() {
    }
}
