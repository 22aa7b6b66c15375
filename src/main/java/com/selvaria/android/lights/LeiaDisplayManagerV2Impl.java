/*
 * Serves the LeiaDisplayManager API on a platform whose LeiaLightsManager calls are reached by
 * name through reflection, mixed with fixed values for the panel size, view count and sharpening
 * coefficients. getMethods rebuilds a name-to-Method map on each call. Each reflective reader
 * looks up one name, checks the parameter list, invokes it on the wrapped manager and wraps
 * reflection failures in a RuntimeException. getDisplayConfig gathers those readings into one
 * DisplayConfig. The backlight methods translate between BacklightMode and the integer codes 2 and
 * 3. Listeners kept in a set are told of mode changes requested through requestBacklightMode, and
 * several setters only log a warning.
 */
package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation that obtains parameters from
 * hard coded values and reflection.
 *
 */
public class LeiaDisplayManagerV2Impl implements LeiaDisplayManager {

    /**
     * Log tag for the debug traces and the "unimplemented" warnings below.
     */
    private static final String TAG = "DisplayManagerV2Impl";

    /**
     * The wrapped manager is the target of every reflective invoke in this class; it is stored as
     * given, with no null check.
     */
    LeiaDisplayManagerV2Impl(LeiaLightsManager leiaLightsManager) {
        mLeiaLightsManager = leiaLightsManager;
    }

    /**
     * Listeners receive onBacklightModeChanged from requestBacklightMode. A HashSet keeps one
     * entry per equal listener, so registering twice still gives one callback, and the callback
     * order is not defined.
     */
    private Set<BacklightEventListener> mBacklightEventListeners = new HashSet<>();

    private LeiaLightsManager mLeiaLightsManager;

    /**
     * Keys methods by simple name only. For an overloaded name, the later entry from
     * getDeclaredMethods replaces the earlier one, and since that array has no defined order,
     * which overload survives is not fixed. A name with no declared method maps to null. The map
     * is rebuilt on every call, so each reader pays one full scan of the declared methods.
     */
    private Map<String, Method> getMethods() {
        Map<String, Method> methodsMap = new HashMap<>();

        for (Method m : LeiaLightsManager.class.getDeclaredMethods()) {
            methodsMap.put(m.getName(), m);
        }
        return methodsMap;
    }

    // Overridden
    @Override
    public String getPlatformVersion() {
        return "2.0";
    }


    // Overridden
    @Override
    public BacklightMode getBacklightMode() {
        // Try reflection.
        if (getPlatformVersion().equals("2.0")) {
            Log.d(TAG, "Invoking getBacklightMode() on legacy platform.");
            Method method = getMethods().get("getBacklightMode");

            // Only a no-argument getBacklightMode is accepted; any other signature is rejected
            // before invoking.
            if (method.getGenericParameterTypes().length != 0 ) {
                throw new IllegalArgumentException("Unexpected method parameters.");
            }
            int backlightMode;
            try {
                // invoke returns an Object, so the int cast unboxes an Integer. A result of any
                // other type raises ClassCastException, which is wrapped along with the reflection
                // errors.
                backlightMode = (int) method.invoke(mLeiaLightsManager);
            } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
                throw new RuntimeException(e);
            }
            // Platform codes: 2 maps to MODE_2D and 3 to MODE_3D. Any other value, such as 0,
            // fails with that value in the message.
            switch (backlightMode) {
                case 2:
                    return BacklightMode.MODE_2D;
                case 3:
                    return BacklightMode.MODE_3D;
                default:
                    throw ExceptionUtils.createUnexpectedBacklightException(Integer.toString(backlightMode));
            }
        } else {
            LeiaLightsManager.BacklightMode backlightMode = mLeiaLightsManager.getBacklightMode();
            switch (backlightMode) {
                case MODE_3D:
                    return BacklightMode.MODE_3D;
                case MODE_2D:
                    return BacklightMode.MODE_2D;
                default:
                    throw ExceptionUtils.createIllegalBacklightArgumentException();
            }
        }
    }



    /**
     * Fixed 2560 by 1440 with 4 by 4 views, passed as (xRes, yRes, xViews, yViews).
     * getDisplayConfig swaps each pair, so the panel resolution it reports is x=1440, y=2560.
     */
    private ViewConfig getViewConfig() {
        Log.d(TAG, "Invoking getViewConfig() on legacy platform.");
        // Legacy panels have a fixed resolution and view count.
        return new ViewConfig(2560, 1440, 4, 4);
    }

    private int getOffset(Orientation orientation) {
        Log.d(TAG, "Invoking getOffset() on legacy platform.");
        // The calibration comes from getXYCalibration, which must take no arguments and return an
        // int[] of exactly three entries. A wrong length throws a RuntimeException with no
        // message.
        Method method = getMethods().get("getXYCalibration");

        if (method.getGenericParameterTypes().length != 0 ) {
            throw new IllegalArgumentException("Unexpected method parameters.");
        }

        int[] xyCal;
        try {
            xyCal = (int[]) method.invoke(mLeiaLightsManager);
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            throw new RuntimeException(e);
        }

        if (xyCal.length != 3) {
            throw new RuntimeException();
        }

        // Index 1 gives the portrait offset and index 2 the landscape one; index 0 is not read.
        // For {a, b, c}, PORTRAIT yields b and LANDSCAPE yields c.
        switch (orientation) {
            case PORTRAIT:
                return xyCal[1];
            case LANDSCAPE:
                return xyCal[2];
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    /**
     * Fixed two-element sharpening pairs per orientation, built as new arrays on each call.
     */
    private float[] getACT(Orientation orientation) {
        Log.d(TAG, "Invoking getACT() on legacy platform.");
        switch (orientation) {
            case LANDSCAPE:
                return new float[] {0.002f, 0.003f};
            case PORTRAIT:
                return new float[] {0.09f, 0.035f};
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    private int getSystemDisparity() {
        Log.d(TAG, "Invoking getSystemDisparity() on legacy platform.");
        // When no method named getSystemScaling is declared, the disparity defaults to 8 instead
        // of failing. Otherwise the no-argument method's int result is used unchanged.
        Method method = getMethods().get("getSystemScaling");
        if (method == null) {
            return 8;
        }
        if (method.getGenericParameterTypes().length != 0 ) {
            throw new IllegalArgumentException("Unexpected method parameters.");
        }

        int res;
        try {
            res = (int) method.invoke(mLeiaLightsManager);
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            throw new RuntimeException(e);
        }
        return res;
    }

    // Overridden
    @Override
    public DisplayConfig getDisplayConfig() {
        // All readings are taken before any field is assigned, so a failing reflective call throws
        // before a partly filled config reaches the caller.
        DisplayConfig displayConfig = new DisplayConfig();
        final ViewConfig viewConfig = getViewConfig();

        final int systemDisparity = getSystemDisparity();

        final int alignmentOffsetV = getOffset(Orientation.PORTRAIT);
        final int alignmentOffsetH = getOffset(Orientation.LANDSCAPE);

        final float[] actPortrait = getACT(Orientation.PORTRAIT);
        final float[] actLandscape = getACT(Orientation.LANDSCAPE);

        // Pairs are swapped from ViewConfig. With the fixed 2560 by 1440 view config,
        // mPanelResolution becomes x=1440, y=2560, and mNumViews becomes (4, 4).
        displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
        // Alignment offsets and sharpening coefficients are paired landscape first, portrait
        // second. The int offsets widen to float, and elements 0 and 1 of each float array box
        // into a two-element list.
        displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float)alignmentOffsetH, (float)alignmentOffsetV);
        displayConfig.mViewSharpeningCoefficients =
                new DisplayConfig.XyPair<>(Arrays.asList(actLandscape[0], actLandscape[1]),
                        Arrays.asList(actPortrait[0], actPortrait[1]));
        displayConfig.mSystemDisparity = systemDisparity;

        displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);

        // Dot pitch depends on the swapped x: 1440 selects the first pair, 1600 the second, and
        // any other width leaves mDotPitchInMm unassigned here. With the fixed view config, the
        // 1440 branch is taken.
        if (displayConfig.mPanelResolution.x == 1440) {
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.0493055560f, 0.04921875f);
        } else if (displayConfig.mPanelResolution.x == 1600) {
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.09045f, 0.09045f);
        }

        return displayConfig;
    }

    /**
     * restoreDefaults and the four setters that follow only log a warning and change nothing on
     * this platform.
     */
    @Override
    public void restoreDefaults() {
        Log.w(TAG, "restoreDefaults() unimplemented on this platform.");
    }

    @Override
    public void setAlignmentOffset(float v, float h) {
        Log.w(TAG, "setOffset() unimplemented on this platform.");
    }

    @Override
    public void setViewSharpeningCoefficients(float v1, float v2, float v3, float v4) {
        Log.w(TAG, "setACT() unimplemented on this platform.");

    }

    @Override
    public void setSystemDisparity(int systemDisparity) {
        Log.w(TAG, "setSystemDisparity() unimplemented on this platform.");
    }

    @Override
    public void setBacklightTransition(float startTransition, float endTransition) {
        Log.w(TAG, "setBacklightTransition() unimplemented on this platform.");
    }

    // Overridden
    @Override
    public void setBrightnessLevel(int brightness) {
        Log.d(TAG, "Invoking setBrightnessLevel() on legacy platform.");
        Method method = getMethods().get("setBrightnessLevel");
        // The target must take exactly one primitive int; an Integer parameter or extra parameters
        // are rejected. The brightness is boxed by invoke and passed through with no range check.
        if (method.getGenericParameterTypes().length != 1
                || method.getGenericParameterTypes()[0] != int.class) {
            throw new IllegalArgumentException("Unexpected method parameters.");
        }
        try {
            method.invoke(mLeiaLightsManager,brightness);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    // Overridden method.
    @Override
    public float[] getBacklightRatios(BacklightMode backlightMode) {
        Log.d(TAG, "Invoking getBacklightRatios() on legacy platform.");
        // Ratios can only be read back for the active mode; other modes get defaults.
        if (backlightMode != getBacklightMode()) {
            // Defaults per requested mode: MODE_2D gives {1.0, 0.1} and MODE_3D gives {0.0, 1.0}.
            // Reaching this decision costs a reflective getBacklightMode read, which throws on an
            // unknown platform code.
            switch (backlightMode) {
                case MODE_2D:
                    return new float[] {1.0f, 0.1f};
                case MODE_3D:
                    return new float[] {0.0f, 1.0f};
                default:
                    throw ExceptionUtils.createIllegalBacklightArgumentException();
            }
        }
        float ratio2d;
        Method method = getMethods().get("getRatio2d");
        if (method.getGenericParameterTypes().length != 0 ) {
            throw new IllegalArgumentException("Unexpected method parameters.");

        }
        try {
            // The float cast unboxes a Float. A ClassCastException is not caught here and escapes
            // unwrapped, unlike in getBacklightMode.
            ratio2d = (float) method.invoke(mLeiaLightsManager);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        float ratio3d;
        Method method2 = getMethods().get("getRatio3d");
        if (method2.getGenericParameterTypes().length != 0 ) {
            throw new IllegalArgumentException("Unexpected method parameters.");

        }
        try {
            ratio3d = (float) method2.invoke(mLeiaLightsManager);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        // The result is ordered {ratio2d, ratio3d}, the same order setBacklightRatios takes.
        return new float[] {ratio2d, ratio3d};
    }

    @Override
    public void setBacklightRatios(BacklightMode backlightMode, float ratio2d, float ratio3d) {
        Log.d(TAG, "Invoking setBacklightRatios() on legacy platform.");
        // No signature check is made here. invoke passes the int code and both floats boxed, and a
        // parameter mismatch surfaces as an IllegalArgumentException from invoke, which is not
        // caught.
        Method method = getMethods().get("setBacklightSettings");
        int lightMode = 0;
        // Uses the same codes that getBacklightMode reads: MODE_2D is 2 and MODE_3D is 3.
        switch (backlightMode) {
            case MODE_2D:
                lightMode = 2;
                break;
            case MODE_3D:
                lightMode = 3;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }
        try {
            method.invoke(mLeiaLightsManager, lightMode, ratio2d, ratio3d);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    // Overridden method.
    @Override
    public void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context) {
        // Delegates to ColorProfileUtil without touching the lights manager.
        ColorProfileUtil.setColorProfile(backlightMode, colorProfile, context);
    }

    @Override
    public void setBacklightMode(BacklightMode backlightMode) {
        // Same path as requestBacklightMode, including its early return and listener notification.
        requestBacklightMode(backlightMode);
    }

    // Overridden method.
    @Override
    public void requestBacklightMode(BacklightMode backlightMode) {
        int lightMode = 0;

        // Returns without notifying anyone when the platform already reports the requested mode,
        // so repeated requests do not fire listeners.
        if (getBacklightMode() == backlightMode) return;

        Log.d(TAG, "Invoking requestBacklightMode() on legacy platform.");

        // Listeners hear the new mode before the setBacklightMode lookup and invoke below. A
        // listener that registers or deregisters during this callback changes the HashSet
        // mid-iteration, which its iterator rejects with ConcurrentModificationException.
        for (BacklightEventListener eventListener : mBacklightEventListeners) {
            eventListener.onBacklightModeChanged(backlightMode);
        }

        Method method = getMethods().get("setBacklightMode");

        // A signature mismatch here throws IllegalStateException, not the IllegalArgumentException
        // used by the other readers.
        if (method.getGenericParameterTypes().length != 1
                || method.getGenericParameterTypes()[0] != int.class) {
            throw new IllegalStateException("Unexpected method parameters.");
        }

        switch (backlightMode) {
            case MODE_2D:
                lightMode = 2;
                break;
            case MODE_3D:
                lightMode = 3;
                break;
            // Any other mode returns without calling the platform.
            default:
                return;
        }

        try {
            method.invoke(mLeiaLightsManager, lightMode);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    // Overridden method.
    @Override
    public void registerBacklightEventListener(BacklightEventListener backlightEventListener) {
        // Adding an equal listener again is a no-op, because the set keeps one copy.
        mBacklightEventListeners.add(backlightEventListener);
    }

    @Override
    public void deregisterBacklightEventListener(BacklightEventListener backlightEventListener) {
        // Removing a listener that was never added leaves the set unchanged.
        mBacklightEventListeners.remove(backlightEventListener);
    }

    // LifecycleListener

    @Override
    public void onResume() {
    }

    /**
     * Focus and pause events, like resume, are ignored here; no state depends on them.
     */
    @Override
    public void onWindowFocusedChanged(boolean hasFocus) {
    }

    @Override
    public void onPause() {
    }

    /**
     * Local orientation that picks which calibration slot or fixed sharpening pair the private
     * readers return.
     */
    enum Orientation {
        LANDSCAPE,
        PORTRAIT,
    }

    /**
     * Holds a width-and-height pair for resolution and for view count, in the order given to the
     * constructor; getDisplayConfig reads each pair swapped.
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

        ViewConfig(int xRes, int yRes, int xViews, int yViews) {
            resolution = new Resolution(xRes, yRes);
            numberOfViews = new NumberOfViews(xViews, yViews);
        }

        @Override
        public String toString() {
            return "ViewConfig" + "{" + "resolution=" + resolution + ", numberOfViews=" + numberOfViews + "}";
        }
    }
}
