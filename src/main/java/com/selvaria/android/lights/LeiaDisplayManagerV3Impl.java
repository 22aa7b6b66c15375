/*
 * Serves the LeiaDisplayManager API by calling the typed LeiaLightsManager methods directly,
 * translating this class's BacklightMode and Orientation values into the manager's own enums.
 * getDisplayConfig reads the view config, disparity, per-orientation offsets and sharpening
 * coefficients from the manager and assembles them into a DisplayConfig, swapping each width and
 * height pair. Setters forward to the matching manager call, apart from setBacklightTransition,
 * which only logs. requestBacklightMode skips a mode that is already active, notifies the
 * registered listeners, and then sets the mode on the manager.
 */
package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation to use the platform version 3
 * {@link LeiaLightsManager} APIs
 *
 */
public class LeiaDisplayManagerV3Impl implements LeiaDisplayManager {

    private static final String TAG = "DisplayManagerV3Impl";

    /**
     * Every query and setter below goes through this manager; it is stored as given.
     */
    LeiaDisplayManagerV3Impl(LeiaLightsManager leiaLightsManager) {
        mLeiaLightsManager = leiaLightsManager;
    }

    /**
     * Listeners receive onBacklightModeChanged from requestBacklightMode. The HashSet keeps one
     * copy of each equal listener and has no defined callback order.
     */
    private Set<BacklightEventListener> mBacklightEventListeners = new HashSet<>();

    private LeiaLightsManager mLeiaLightsManager;


    // Overridden
    @Override
    public String getPlatformVersion() {
        // The version comes from the static LeiaLightsManager.getVersion, not from the wrapped
        // instance.
        return LeiaLightsManager.getVersion();
    }


    // Overridden
    @Override
    public BacklightMode getBacklightMode() {
        LeiaLightsManager.BacklightMode backlightMode = mLeiaLightsManager.getBacklightMode();
        // Any constant of the manager's enum other than MODE_2D and MODE_3D fails with that
        // constant's name in the message.
        switch (backlightMode) {
            case MODE_3D:
                return BacklightMode.MODE_3D;
            case MODE_2D:
                return BacklightMode.MODE_2D;
            default:
                throw ExceptionUtils.createUnexpectedBacklightException(backlightMode.name());
        }
    }

    private ViewConfig getViewConfig() {
        // Copies the manager's resolution and view counts field by field into the local
        // ViewConfig, keeping the manager's x and y order.
        final LeiaLightsManager.ViewConfig viewConfig = mLeiaLightsManager.getViewConfig();
        return new ViewConfig(viewConfig.resolution.x, viewConfig.resolution.y,
                viewConfig.numberOfViews.x, viewConfig.numberOfViews.y);
    }

    /**
     * Each local Orientation maps to the manager's constant of the same name, and the manager's
     * offset is returned unchanged.
     */
    private int getOffset(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return mLeiaLightsManager.getOffset(LeiaLightsManager.Orientation.PORTRAIT);
            case LANDSCAPE:
                return mLeiaLightsManager.getOffset(LeiaLightsManager.Orientation.LANDSCAPE);
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    /**
     * Returns the manager's array for that orientation; getDisplayConfig reads only its first two
     * elements.
     */
    private float[] getACT(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return mLeiaLightsManager.getACT(LeiaLightsManager.Orientation.PORTRAIT);
            case LANDSCAPE:
                return mLeiaLightsManager.getACT(LeiaLightsManager.Orientation.LANDSCAPE);
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    private int getSystemDisparity() {
        return mLeiaLightsManager.getSystemDisparity();
    }

    // Overridden
    @Override
    public DisplayConfig getDisplayConfig() {
        // All readings are taken before any field is assigned, so a failing manager call leaves no
        // partly filled config for the caller.
        DisplayConfig displayConfig = new DisplayConfig();
        final ViewConfig viewConfig = getViewConfig();

        final int systemDisparity = getSystemDisparity();

        final int alignmentOffsetV = getOffset(Orientation.PORTRAIT);
        final int alignmentOffsetH = getOffset(Orientation.LANDSCAPE);

        final float[] actPortrait = getACT(Orientation.PORTRAIT);
        final float[] actLandscape = getACT(Orientation.LANDSCAPE);

        // Width and height are swapped: if the manager reports resolution x=2560, y=1440,
        // mPanelResolution is x=1440, y=2560. mNumViews is swapped the same way.
        displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
        // Offsets widen from int to float, and sharpening values box into two-element lists built
        // from elements 0 and 1 of each array.
        displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float)alignmentOffsetH, (float)alignmentOffsetV);
        displayConfig.mViewSharpeningCoefficients =
                new DisplayConfig.XyPair<>(Arrays.asList(actLandscape[0], actLandscape[1]),
                        Arrays.asList(actPortrait[0], actPortrait[1]));
        displayConfig.mSystemDisparity = systemDisparity;

        displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);

        // Dot pitch follows the swapped x, which is the manager's y: 1440 selects the first pair,
        // 1600 the second, and any other value leaves mDotPitchInMm unassigned here. For a
        // reported x=2560, y=1600, the 0.09045 pair is chosen.
        if (displayConfig.mPanelResolution.x == 1440) {
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.0493055560f, 0.04921875f);
        } else if (displayConfig.mPanelResolution.x == 1600) {
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.09045f, 0.09045f);
        }

        return displayConfig;
    }

    // Overridden
    @Override
    public void restoreDefaults() {
        // Resets through the manager's factoryReset; what it restores is decided there.
        mLeiaLightsManager.factoryReset();
    }

    // Overridden
    @Override
    public void setBrightnessLevel(int brightness) {
        // Brightness is forwarded with no range check.
        mLeiaLightsManager.setBrightnessLevel(brightness);
    }

    @Override
    public void setAlignmentOffset(float h, float v) {
        // The float offsets are truncated toward zero by the int cast, so 2.9 becomes 2 and -2.9
        // becomes -2. As in getDisplayConfig, h (landscape) comes first and v (portrait) second.
        mLeiaLightsManager.setOffset(
                LeiaLightsManager.Orientation.PORTRAIT, (int)v);
        mLeiaLightsManager.setOffset(
                LeiaLightsManager.Orientation.LANDSCAPE, (int)h);
    }

    // Overridden
    @Override
    public void setViewSharpeningCoefficients(float hx, float hy, float vx, float vy) {
        // As in getDisplayConfig, the first pair (hx, hy) is landscape and the second (vx, vy)
        // portrait.
        mLeiaLightsManager.setACT(
                LeiaLightsManager.Orientation.PORTRAIT, vx, vy);
        mLeiaLightsManager.setACT(
                LeiaLightsManager.Orientation.LANDSCAPE, hx, hy);
    }

    // Overridden
    @Override
    public void setSystemDisparity(int systemDisparity) {
        // Forwarded unchanged, with no range check.
        mLeiaLightsManager.setSystemDisparity(systemDisparity);
    }

    @Override
    public void setBacklightTransition(float startTransition, float endTransition) {
        // The only setter here with no effect: it just logs a warning.
        Log.w(TAG, "setBacklightTransition() unimplemented on this platform.");
    }

    // Overridden
    @Override
    public float[] getBacklightRatios(BacklightMode backlightMode) {
        LeiaLightsManager.BacklightMode leiaBacklightMode;
        // Maps to the manager's enum; any other value throws before the manager is called. The
        // manager's array is returned directly.
        switch (backlightMode) {
            case MODE_2D:
                leiaBacklightMode = LeiaLightsManager.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                leiaBacklightMode = LeiaLightsManager.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }
        return mLeiaLightsManager.getBacklightRatios(leiaBacklightMode);
    }

    @Override
    public void setBacklightRatios(BacklightMode backlightMode, float ratio2d, float ratio3d) {
        LeiaLightsManager.BacklightMode leiaBacklightMode;
        // Same mode mapping as getBacklightRatios; both ratios are forwarded unchanged for the
        // chosen mode.
        switch (backlightMode) {
            case MODE_2D:
                leiaBacklightMode = LeiaLightsManager.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                leiaBacklightMode = LeiaLightsManager.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }
        mLeiaLightsManager.setBacklightRatios(leiaBacklightMode, ratio2d, ratio3d);
    }

    // Overridden method.
    @Override
    public void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context) {
        // Delegates to ColorProfileUtil; the lights manager is not involved.
        ColorProfileUtil.setColorProfile(backlightMode, colorProfile, context);
    }

    @Override
    public void setBacklightMode(BacklightMode backlightMode) {
        // Routes to requestBacklightMode, so the same early return and listener notification
        // apply.
        requestBacklightMode(backlightMode);
    }

    // Overridden method.
    @Override
    public void requestBacklightMode(BacklightMode backlightMode) {
        // An already active mode returns before any listener is told, so repeated requests are
        // silent.
        if (getBacklightMode() == backlightMode) return;

        // Listeners are notified before the mode is mapped and set. A listener that registers or
        // deregisters during the callback makes the HashSet iterator throw
        // ConcurrentModificationException.
        for (BacklightEventListener eventListener : mBacklightEventListeners) {
            eventListener.onBacklightModeChanged(backlightMode);
        }

        LeiaLightsManager.BacklightMode leiaBacklightMode;
        switch (backlightMode) {
            case MODE_2D:
                leiaBacklightMode = LeiaLightsManager.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                leiaBacklightMode = LeiaLightsManager.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }
        mLeiaLightsManager.setBacklightMode(leiaBacklightMode);
    }

    // Overridden method.
    @Override
    public void registerBacklightEventListener(BacklightEventListener backlightEventListener) {
        // A repeated add of an equal listener leaves one entry, and removing an absent one does
        // nothing.
        mBacklightEventListeners.add(backlightEventListener);
    }

    @Override
    public void deregisterBacklightEventListener(BacklightEventListener backlightEventListener) {
        mBacklightEventListeners.remove(backlightEventListener);
    }

    // LifecycleListener

    @Override
    public void onResume() {
    }

    /**
     * Lifecycle callbacks are no-ops; no state depends on resume, focus or pause.
     */
    @Override
    public void onWindowFocusedChanged(boolean hasFocus) {
    }

    @Override
    public void onPause() {
    }

    /**
     * Local orientation used to pick the manager's Orientation in getOffset and getACT.
     */
    enum Orientation {
        LANDSCAPE,
        PORTRAIT,
    }

    /**
     * Stores the manager's width and height for resolution and view count; getDisplayConfig reads
     * each pair swapped.
     */
    static class ViewConfig {
        Resolution resolution;
        NumberOfViews numberOfViews;

        static class Resolution {
            int x, y;
            Resolution(int x, int y) {
                this.x = x;
                this.y = y;
            }
            public String toString() {
                return "Resolution" + "{x=" + x + ", y=" + y + "}";
            }
        }

        static class NumberOfViews {
            int x, y;
            NumberOfViews(int x, int y) {
                this.x = x;
                this.y = y;
            }
            public String toString() {
                return "NumberOfViews" + "{x=" + x + ", y=" + y + "}";
            }
        }

        ViewConfig(int hRes, int vRes, int hViews, int vViews) {
            resolution = new Resolution(hRes, vRes);
            numberOfViews = new NumberOfViews(hViews, vViews);
        }

        @Override
        public String toString() {
            return "ViewConfig" + "{" + "resolution=" + resolution + ", numberOfViews=" + numberOfViews + "}";
        }
    }
}
