/*
 * Adapts the generic LeiaDisplayManager calls onto a LeiaLightsManagerV5 and a
 * BacklightModeStateMachineV5 built on the same manager. getDisplayConfig reads view
 * configuration, disparity, offsets and sharpening coefficients, replaces null or particular
 * readings with fixed values and swaps x and y before filling a DisplayConfig. Mode requests,
 * listener registration and the pause, resume, focus and destroy callbacks are forwarded to the
 * state machine, so mode state lives there rather than in this class. Every setter and
 * requestBacklightMode first checks ForegroundTester and silently returns when the app is not in
 * the foreground, and color profiles are mapped onto V5 enum constants by index.
 */
package com.selvaria.android.lights;

import android.content.Context;

import java.util.Arrays;

public class LeiaDisplayManagerV5Impl implements LeiaDisplayManager {
    /**
     * Used for direct reads and writes; the state machine is given the same instance.
     */
    private LeiaLightsManagerV5 mLeiaLightsManager;
    /**
     * Handles listeners and mode requests; created once, in the constructor.
     */
    private BacklightModeStateMachineV5 mBacklightModeStateMachine;

    /**
     * The Context is only handed to the state machine; this class keeps no reference to it.
     */
    LeiaDisplayManagerV5Impl(Context context, LeiaLightsManagerV5 manager) {
        mLeiaLightsManager = manager;
        mBacklightModeStateMachine = new BacklightModeStateMachineV5(context, manager);
    }

    @Override
    public String getPlatformVersion() {
        // Fixed string; the manager is not asked for a version.
        return "5.0";
    }

    @Override
    public BacklightMode getBacklightMode() {
        LeiaLightsManagerV5.BacklightMode backlightMode = mLeiaLightsManager.getBacklightMode();

        // MODE_TRANSITION is folded into MODE_3D; any other unknown constant throws with its name.
        switch (backlightMode) {
            case MODE_3D:
            case MODE_TRANSITION:
                return BacklightMode.MODE_3D;
            case MODE_2D:
                return BacklightMode.MODE_2D;
            default:
                throw ExceptionUtils.createUnexpectedBacklightException(backlightMode.name());
        }
    }

    /**
     * Mirrors LeiaLightsManagerV5.Orientation; translated case by case in getOffset and getACT.
     */
    enum Orientation {
        LANDSCAPE,
        PORTRAIT
    }

    // Holds the panel resolution and view count
    static class ViewConfig {
        /**
         * Kept in the manager's axis order; getDisplayConfig swaps x and y when copying out.
         */
        Resolution resolution;
        NumberOfViews numberOfViews;

        ViewConfig(int resolutionX, int resolutionY, int numberOfViewsX, int numberOfViewsY) {
            resolution = new Resolution(resolutionX, resolutionY);
            numberOfViews = new NumberOfViews(numberOfViewsX, numberOfViewsY);
        }

        static class Resolution {
            int x, y;

            Resolution(int x, int y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString() {
                return "Resolution{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
            }
        }

        static class NumberOfViews {
            int x, y;

            NumberOfViews(int x, int y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString() {
                return "NumberOfViews{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
            }
        }

        @Override
        public String toString() {
            // Nests the inner strings, for example ViewConfig{resolution=Resolution{x=2560,
            // y=1440}, numberOfViews=NumberOfViews{x=4, y=1}}.
            return "ViewConfig{" +
                "resolution=" + resolution +
                ", numberOfViews=" + numberOfViews +
                '}';
        }
    }

    /**
     * Copies the manager's ViewConfig field by field into the local type, without swapping axes.
     */
    private ViewConfig getViewConfig() {
        LeiaLightsManagerV5.ViewConfig config = mLeiaLightsManager.getViewConfig();
        return new ViewConfig(config.resolution.x, config.resolution.y, config.numberOfViews.x,
            config.numberOfViews.y);
    }

    private int getOffset(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return mLeiaLightsManager.getOffset(LeiaLightsManagerV5.Orientation.PORTRAIT);
            case LANDSCAPE:
                return mLeiaLightsManager.getOffset(LeiaLightsManagerV5.Orientation.LANDSCAPE);
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    /**
     * May return null; getDisplayConfig substitutes defaults in that case.
     */
    private float[] getACT(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return mLeiaLightsManager.getACT(LeiaLightsManagerV5.Orientation.PORTRAIT);
            case LANDSCAPE:
                return mLeiaLightsManager.getACT(LeiaLightsManagerV5.Orientation.LANDSCAPE);
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    /**
     * A reading of -1 becomes a disparity of 8; other values, including 0, pass through.
     */
    private int getSystemDisparity() {
        int retval = mLeiaLightsManager.getSystemDisparity();
        if (retval == -1) {
            retval = 8;
        }
        return retval;
    }

    @Override
    public DisplayConfig getDisplayConfig() {
        // A fresh DisplayConfig is built on each call; if any manager read throws, the exception
        // propagates and nothing is returned.
        DisplayConfig dc = new DisplayConfig();
        ViewConfig viewConfig = getViewConfig();
        int disparity = getSystemDisparity();
        int offsetPortrait = getOffset(Orientation.PORTRAIT);
        int offsetLandscape = getOffset(Orientation.LANDSCAPE);

        float[] actPRaw = getACT(Orientation.PORTRAIT);
        float[] actLRaw = getACT(Orientation.LANDSCAPE);
        // Null readings fall back to fixed per-orientation pairs: portrait 0.09 and 0.035,
        // landscape 0.08 and 0.03.
        if (actPRaw == null) {
            actPRaw = new float[] {0.09f, 0.035f};
        }
        if (actLRaw == null) {
            actLRaw = new float[] {0.08f, 0.03f};
        }

        // Exact float comparison: only a landscape pair of exactly 0.002f and 0.003f is replaced,
        // in place in the returned array. Both arrays must hold at least two entries, as only
        // indexes 0 and 1 are read below.
        if (actLRaw[0] == 0.002f && actLRaw[1] == 0.003f) {
            actLRaw[0] = 0.08f;
            actLRaw[1] = 0.03f;
        }

        // Flip X and Y
        dc.mPanelResolution =
            new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
        // Portrait offset goes in x and landscape in y, widened from int to float.
        dc.mAlignmentOffset = new DisplayConfig.XyPair<>((float) offsetPortrait,
            (float) offsetLandscape);
        dc.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(
            Arrays.asList(actPRaw[0], actPRaw[1]),
            Arrays.asList(actLRaw[0], actLRaw[1]));
        dc.mSystemDisparity = disparity;
        // Flip X and Y as for the resolution
        dc.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y,
            viewConfig.numberOfViews.x);

        // Dot pitch is only known for panels 1440 or 1600 pixels wide
        if (dc.mPanelResolution.x == 1440) {
            // A view config of x=2560, y=1600 has swapped width 1600, so the next branch applies;
            // widths other than 1440 and 1600 leave mDotPitchInMm as constructed.
            dc.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554f, 0.04921875f);
        } else if (dc.mPanelResolution.x == 1600) {
            dc.mDotPitchInMm = new DisplayConfig.XyPair<>(0.09045f, 0.09045f);
        }

        return dc;
    }

    @Override
    public void onPause() {
        // Lifecycle and focus callbacks are forwarded without any foreground check.
        mBacklightModeStateMachine.onPause();
    }

    @Override
    public void onResume() {
        // The state machine gets pause, resume and focus events so it can reapply or defer mode
        // requests.
        mBacklightModeStateMachine.onResume();
    }

    @Override
    public void onWindowFocusedChanged(boolean hasFocus) {
        mBacklightModeStateMachine.onWindowFocusedChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        // Forwarded to the state machine; like the other lifecycle callbacks, not
        // foreground-gated.
        mBacklightModeStateMachine.onDestroy();
    }

    @Override
    public void registerBacklightEventListener(BacklightEventListener listener) {
        // Listeners are stored by the state machine, so rules such as duplicate handling and
        // notification order follow its code.
        mBacklightModeStateMachine.registerBacklightEventListener(listener);
    }

    @Override
    public void deregisterBacklightEventListener(BacklightEventListener listener) {
        mBacklightModeStateMachine.deregisterBacklightEventListener(listener);
    }

    @Override
    public void restoreDefaults() {
        // Not foreground-gated, unlike the setters below.
        mLeiaLightsManager.factoryReset();
    }

    @Override
    public void setBrightnessLevel(int level) {
        // Calls from an app not in the foreground are dropped without error; every setter below
        // uses the same gate.
        if (!ForegroundTester.checkAppIsInForeground()) {
            return;
        }

        mLeiaLightsManager.setBrightnessLevel(level);
    }

    @Override
    public void setAlignmentOffset(float offsetPortrait, float offsetLandscape) {
        if (!ForegroundTester.checkAppIsInForeground()) {
            return;
        }

        // Casts truncate toward zero, so 2.7f becomes 2 and -2.7f becomes -2; portrait is written
        // before landscape.
        mLeiaLightsManager.setOffset(LeiaLightsManagerV5.Orientation.PORTRAIT, (int) offsetPortrait);
        mLeiaLightsManager.setOffset(LeiaLightsManagerV5.Orientation.LANDSCAPE,
            (int) offsetLandscape);
    }

    @Override
    public void setViewSharpeningCoefficients(float act1P, float act2P, float act1L, float act2L) {
        if (!ForegroundTester.checkAppIsInForeground()) {
            return;
        }

        // The first two arguments go to portrait and the last two to landscape.
        mLeiaLightsManager.setACT(LeiaLightsManagerV5.Orientation.PORTRAIT, act1P, act2P);
        mLeiaLightsManager.setACT(LeiaLightsManagerV5.Orientation.LANDSCAPE, act1L, act2L);
    }

    @Override
    public void setSystemDisparity(int disparity) {
        if (!ForegroundTester.checkAppIsInForeground()) {
            return;
        }

        mLeiaLightsManager.setSystemDisparity(disparity);
    }

    @Override
    public void setBacklightTransition(float transitionStart, float transitionEnd) {
        if (!ForegroundTester.checkAppIsInForeground()) {
            return;
        }

        mLeiaLightsManager.setBacklightTransition(transitionStart, transitionEnd);
    }

    @Override
    public float[] getBacklightRatios(BacklightMode mode) {
        LeiaLightsManagerV5.BacklightMode v5Mode;

        // Reading ratios is not foreground-gated; only MODE_2D and MODE_3D map to V5 modes, and
        // anything else throws.
        switch (mode) {
            case MODE_2D:
                v5Mode = LeiaLightsManagerV5.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                v5Mode = LeiaLightsManagerV5.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }

        float[] backlightRatios = mLeiaLightsManager.getBacklightRatios(v5Mode);

        // A null reading yields {1, 0.1} for 2D and {0, 1} for 3D; other modes cannot reach this
        // switch because they threw above.
        if (backlightRatios == null) {
            switch (mode) {
                case MODE_2D:
                    return new float[] {1, 0.1f};
                case MODE_3D:
                    return new float[] {0, 1};
            }
        }

        return backlightRatios;
    }

    @Override
    public void setBacklightRatios(BacklightMode mode, float front, float rear) {
        if (!ForegroundTester.checkAppIsInForeground()) {
            return;
        }

        LeiaLightsManagerV5.BacklightMode v5Mode;

        // The foreground check runs first, so an unmapped mode from a background app is dropped
        // rather than thrown.
        switch (mode) {
            case MODE_2D:
                v5Mode = LeiaLightsManagerV5.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                v5Mode = LeiaLightsManagerV5.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }

        mLeiaLightsManager.setBacklightRatios(v5Mode, front, rear);
    }

    @Override
    public void setColorProfile(BacklightMode mode, ColorProfile colorProfile, Context context) {
        if (!ForegroundTester.checkAppIsInForeground()) {
            return;
        }

        LeiaLightsManagerV5.BacklightMode v5BacklightMode;
        // Only MODE_2D and MODE_3D map; other modes throw once the foreground check has passed.
        switch (mode) {
            case MODE_2D:
                v5BacklightMode = LeiaLightsManagerV5.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                v5BacklightMode = LeiaLightsManagerV5.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }

        // mSystemCode is used as an ordinal index into the V5 ColorProfile constants, so 0 picks
        // the first declared constant and a code outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException; reordering that enum changes which profile each code
        // selects.
        LeiaLightsManagerV5.ColorProfile v5ColorProfile =
            LeiaLightsManagerV5.ColorProfile.values()[colorProfile.mSystemCode];
        mLeiaLightsManager.setColorProfile(v5BacklightMode, v5ColorProfile);
    }

    @Override
    public void setBacklightMode(BacklightMode mode) {
        // Same path as requestBacklightMode, foreground check included.
        requestBacklightMode(mode);
    }

    @Override
    public void requestBacklightMode(BacklightMode mode) {
        if (!ForegroundTester.checkAppIsInForeground()) {
            return;
        }

        // No comparison with the current mode and no listener loop here; the state machine decides
        // how the request is handled.
        mBacklightModeStateMachine.requestBacklightMode(mode);
    }
}
