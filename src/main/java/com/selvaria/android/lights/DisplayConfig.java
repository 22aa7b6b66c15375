package com.selvaria.android.lights;

import com.selvaria.android.lights.config.ClockwiseOrientation;

import java.util.List;
import java.util.Map;

/**
 * The panel's configuration as a display manager reads it from the platform, in the portrait
 * natural orientation.
 */
public class DisplayConfig {
    public XyPair<Integer> mPanelResolution;
    public XyPair<Integer> mNumViews;
    public XyPair<Float> mAlignmentOffset;
    /**
     * Null unless the panel's dot pitch is known.
     */
    public XyPair<Float> mDotPitchInMm;
    public XyPair<List<Float>> mViewSharpeningCoefficients;
    public int mSystemDisparity;
    /**
     * Platform 7 and later only.
     */
    public Map<ClockwiseOrientation, float[]> mInterlacingConfigs;

    public int getSystemDisparity() {
        return mSystemDisparity;
    }

    public XyPair<Float> getAlignmentOffset() {
        return mAlignmentOffset;
    }

    /**
     * The resolution of a single view: the panel resolution divided by the number of views on
     * each axis.
     */
    public XyPair<Integer> getViewResolution() {
        // Integer division truncates: a 1600 pixel width over 4 views gives 400, and 1602 also
        // gives 400. A zero view count throws ArithmeticException.
        return new XyPair<>(mPanelResolution.x / mNumViews.x, mPanelResolution.y / mNumViews.y);
    }

    /**
     * Its fields are public and mutable, and with no equals or hashCode two pairs compare by
     * identity.
     */
    public static class XyPair<T> {
        public T x;
        public T y;

        public XyPair(T x, T y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "XyPair{x=" + x + ", y=" + y + '}';
        }
    }
}
