package com.selvaria.android.lights;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the device's platform library, lights service version 4 (on a device it comes with
 * the system image). One 2560x1600 panel with 4x1 views; the calibration is kept in memory and
 * reads back what was written, and factoryReset() restores what a fresh device reports.
 */
public class LeiaLightsManagerV4 {

    public enum BacklightMode { MODE_2D, MODE_3D, MODE_TRANSITION }

    public enum Orientation { LANDSCAPE, PORTRAIT }

    public static class ViewConfig {
        public final Size resolution;
        public final Size numberOfViews;

        ViewConfig(int width, int height, int viewsX, int viewsY) {
            resolution = new Size(width, height);
            numberOfViews = new Size(viewsX, viewsY);
        }

        public static class Size {
            public final int x, y;

            Size(int x, int y) {
                this.x = x;
                this.y = y;
            }
        }
    }

    private final Context mContext;
    private BacklightMode mBacklightMode;
    private final Map<Orientation, Integer> mOffsets = new EnumMap<>(Orientation.class);
    private final Map<Orientation, float[]> mACT = new EnumMap<>(Orientation.class);
    private final Map<BacklightMode, float[]> mBacklightRatios = new EnumMap<>(BacklightMode.class);
    private int mSystemDisparity;

    public LeiaLightsManagerV4(Context context) {
        this(context, 4);
    }

    LeiaLightsManagerV4(Context context, int version) {
        StandInDevice.require(version, getClass());
        mContext = context;
        factoryReset();
    }

    public static String getVersion() {
        return StandInDevice.platform() + ".0";
    }

    public BacklightMode getBacklightMode() {
        return mBacklightMode;
    }

    public void setBacklightMode(BacklightMode backlightMode) {
        mBacklightMode = backlightMode;
    }

    public ViewConfig getViewConfig() {
        return new ViewConfig(2560, 1600, 4, 1);
    }

    public int getOffset(Orientation orientation) {
        return mOffsets.getOrDefault(orientation, 0);
    }

    public void setOffset(Orientation orientation, int offset) {
        mOffsets.put(orientation, offset);
    }

    public float[] getACT(Orientation orientation) {
        float[] act = mACT.get(orientation);
        return act == null ? null : act.clone();
    }

    public void setACT(Orientation orientation, float x, float y) {
        mACT.put(orientation, new float[] {x, y});
    }

    public int getSystemDisparity() {
        return mSystemDisparity;
    }

    public void setSystemDisparity(int systemDisparity) {
        mSystemDisparity = systemDisparity;
    }

    public float[] getBacklightRatios(BacklightMode backlightMode) {
        float[] ratios = mBacklightRatios.get(backlightMode);
        return ratios == null ? null : ratios.clone();
    }

    public void setBacklightRatios(BacklightMode backlightMode, float r1, float r2) {
        mBacklightRatios.put(backlightMode, new float[] {r1, r2});
    }

    public void setBrightnessLevel(int brightnessLevel) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                brightnessLevel);
    }

    public void setBacklightTransition(float transitionStart, float transitionEnd) {
        Log.i(StandInDevice.TAG, "setBacklightTransition " + transitionStart + " " + transitionEnd);
    }

    public void factoryReset() {
        mBacklightMode = BacklightMode.MODE_2D;
        mOffsets.clear();
        mACT.clear();
        mBacklightRatios.clear();
        mSystemDisparity = -1;
    }
}
