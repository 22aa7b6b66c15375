package com.selvaria.android.lights;

import android.content.Context;
import android.provider.Settings;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the platform-3 device's own LeiaLightsManager (on a device the system image has
 * it). On the test class path it takes the place of the API shape in src/main, as the system's
 * class does on a device. Same panel as the later stand-ins; calibration in memory, with the ACT
 * values, the disparity and the ratios set from the start.
 */
public class LeiaLightsManager {

    private final Context mContext;
    private BacklightMode mBacklightMode;
    private final Map<Orientation, Integer> mOffsets = new EnumMap<>(Orientation.class);
    private final Map<Orientation, float[]> mACT = new EnumMap<>(Orientation.class);
    private final Map<BacklightMode, float[]> mBacklightRatios = new EnumMap<>(BacklightMode.class);
    private int mSystemDisparity;

    public LeiaLightsManager(Context context) {
        StandInDevice.require(3, LeiaLightsManager.class);
        mContext = context;
        factoryReset();
    }

    public static String getVersion() {
        return "3.0";
    }

    public BacklightMode getBacklightMode() {
        return mBacklightMode;
    }

    public ViewConfig getViewConfig() {
        ViewConfig viewConfig = new ViewConfig();
        viewConfig.resolution = new ViewConfig.Resolution();
        viewConfig.resolution.x = 2560;
        viewConfig.resolution.y = 1600;
        viewConfig.numberOfViews = new ViewConfig.NumberOfViews();
        viewConfig.numberOfViews.x = 4;
        viewConfig.numberOfViews.y = 1;
        return viewConfig;
    }

    public int getOffset(Orientation orientation) {
        return mOffsets.getOrDefault(orientation, 0);
    }

    public float[] getACT(Orientation orientation) {
        return mACT.get(orientation).clone();
    }

    public int getSystemDisparity() {
        return mSystemDisparity;
    }

    public void setBacklightMode(BacklightMode backlightMode) {
        mBacklightMode = backlightMode;
    }

    public void setBrightnessLevel(int brightnessLevel) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                brightnessLevel);
    }

    public void setOffset(Orientation orientation, int offset) {
        mOffsets.put(orientation, offset);
    }

    public void setACT(Orientation orientation, float x, float y) {
        mACT.put(orientation, new float[] {x, y});
    }

    void setSystemDisparity(int systemDisparity) {
        mSystemDisparity = systemDisparity;
    }

    void factoryReset() {
        mBacklightMode = BacklightMode.MODE_2D;
        mOffsets.clear();
        setACT(Orientation.PORTRAIT, 0.09f, 0.035f);
        setACT(Orientation.LANDSCAPE, 0.08f, 0.03f);
        setBacklightRatios(BacklightMode.MODE_2D, 1, 0.1f);
        setBacklightRatios(BacklightMode.MODE_3D, 0, 1);
        mSystemDisparity = 8;
    }

    public float[] getBacklightRatios(BacklightMode backlightMode) {
        return mBacklightRatios.get(backlightMode).clone();
    }

    public void setBacklightRatios(BacklightMode backlightMode, float r1, float r2) {
        mBacklightRatios.put(backlightMode, new float[] {r1, r2});
    }

    public static class ViewConfig {
        NumberOfViews numberOfViews;
        Resolution resolution;

        static class NumberOfViews {
            int x;
            int y;
        }

        static class Resolution {
            int x;
            int y;
        }
    }

    public enum Orientation {
        LANDSCAPE,
        PORTRAIT
    }

    public enum BacklightMode {
        NONE,
        MODE_2D,
        MODE_3D
    }
}
