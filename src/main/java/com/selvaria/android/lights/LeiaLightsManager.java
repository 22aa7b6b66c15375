package com.selvaria.android.lights;

import android.content.Context;

/**
 * A utility class to help manage a Leia display
 */
public class LeiaLightsManager {


    /**
     * Generic constructor
     */
    public LeiaLightsManager(Context context) {
        // Every member of this class throws the stub exception, so constructing it fails at once.
        // It only declares the API shape.
        throw ExceptionUtils.createStubException();
    }

    /**
     * Returns a version number string for the current device
     *
     * @return Version string
     */
    public static String getVersion() {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Gets the current backlight mode
     *
     * @return Current backlight mode
     * @see #setBacklightMode(BacklightMode)
     */
    public BacklightMode getBacklightMode() {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Gets the panel view configuration
     *
     * @return ViewConfig containing panel resolution and number of views
     * @see ViewConfig
     */
    public ViewConfig getViewConfig() {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Gets the current offset of the panel
     *
     * @param orientation panel orientation (PORTRAIT or LANDSCAPE)
     * @return Offset value
     */
    public int getOffset(Orientation orientation) {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Gets the ACT values of the panel (compensation for pixel tightness)
     *
     * @param orientation panel orientation (PORTRAIT or LANDSCAPE)
     * @return ACT values
     */
    public float[] getACT(Orientation orientation) {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Gets the system disparity value of the panel (amount of disparity that is displayed for the user)
     *
     * @return System disparity
     */
    public int getSystemDisparity() {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Sets the 2D/3D mode of Leia backlight modes NONE, MODE_2D and MODE_3D
     *
     * @param backlightMode 2D/3D mode NONE, MODE_2D and MODE_3D
     * @see #getBacklightMode()
     */
    public void setBacklightMode(BacklightMode backlightMode) {
        // NONE is a legal value of this enum, even though the display managers above only map 2D
        // and 3D.
        throw ExceptionUtils.createStubException();
    }

    /**
     * Sets the brightness level of a Leia display
     *
     * @param brightnessLevel brightness level
     */
    public void setBrightnessLevel(int brightnessLevel) {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Sets the current offset of the panel
     *
     * @param orientation panel orientation (PORTRAIT or LANDSCAPE)
     * @param offset Offset value
     */
    public void setOffset(Orientation orientation, int offset) {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Sets the ACT values of the panel (compensation for pixel tightness)
     *
     * @param orientation panel orientation (PORTRAIT or LANDSCAPE)
     * @param x X view sharpening coefficient
     * @param y Y view sharpening coefficient
     */
    public void setACT(Orientation orientation, float x, float y) {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Sets the system disparity value of the panel
     */
    void setSystemDisparity(int systemDisparity) {
        // This is package-private, unlike most of the getters and setters, so only code in this
        // package can change the disparity.
        throw ExceptionUtils.createStubException();
    }

    /**
     * Restores default values for a Leia display
     */
    void factoryReset() {
        // This is package-private, so only code in this package can restore the defaults.
        throw ExceptionUtils.createStubException();
    }

    /**
     * Gets an array of floating-point numbers representing the backlight ratio for the given backlight mode.
     *
     * @param backlightMode MODE_2D or MODE_3D
     * @return The backlight ratios of the display
     * @see #setBacklightRatios(BacklightMode, float, float)
     */
    public float[] getBacklightRatios(BacklightMode backlightMode) {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Sets the ratios between the backlight LEDs for MODE_2D and MODE_3D.
     *
     * @param backlightMode Mode of the backlight
     * @param r1            Backlight ratio 1
     * @param r2            Backlight ratio 2
     * @see #getBacklightRatios(BacklightMode)
     **/
    public void setBacklightRatios(BacklightMode backlightMode, float r1, float r2) {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Get the hardware backlight type
     *
     * @return backlight type
     */
    public String getBacklightType() {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Holds the current panel view configuration
     */
    public static class ViewConfig {
        /**
         * The fields are package-private and never assigned in this class, so nothing here fills
         * them.
         */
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

    /**
     * Possible panel orientations.
     */
    public enum Orientation {
        /** Landscape orientation of panel.*/
        LANDSCAPE,
        /** Portrait orientation of panel. */
        PORTRAIT;

        /**
         * This throws like every other member, so none of these enums can be turned into a number
         * here.
         */
        int getOrientation() {throw ExceptionUtils.createStubException();}
    }
    /**
     * Possible backlight modes
     */
    public enum BacklightMode {
        /** No backlight specified*/
        NONE,
        /** Backlight for 2D panel*/
        MODE_2D,
        /** Backlight for 3D panel*/
        MODE_3D;

        /**
         * This throws like every other member, so none of these enums can be turned into a number
         * here.
         */
        int getMode() {throw ExceptionUtils.createStubException();}
    }
}
