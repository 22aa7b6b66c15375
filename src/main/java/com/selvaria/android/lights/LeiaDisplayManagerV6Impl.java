/*
 * Adapts a LeiaLightsManagerV6 to the LeiaDisplayManager interface, mapping this class's
 * BacklightMode and Orientation values onto the manager's enums and turning its raw readings into
 * a DisplayConfig. Reads go straight to the manager, with fallback values when it reports -1 or
 * returns null arrays. Each setter except restoreDefaults first asks ForegroundTester and returns
 * silently when the app is not in the foreground. Backlight mode requests and listener
 * registration go through a BacklightModeStateMachineV6 built over the same manager, and the
 * lifecycle callbacks are forwarded to it unchanged.
 */
package com.selvaria.android.lights;

import android.content.Context;

import java.util.Arrays;

public class LeiaDisplayManagerV6Impl implements LeiaDisplayManager {

    /**
     * Orientation local to this adapter; getOffset and getACT map each constant onto the
     * LeiaLightsManagerV6 constant of the same name.
     */
    enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    /**
     * Every read and write is delegated here; the same instance is handed to the state machine, so
     * this class and the state machine issue calls to one manager.
     */
    private LeiaLightsManagerV6 mLeiaLightsManager;
    /**
     * Created once in the constructor; it holds the backlight listeners, takes mode requests and
     * receives every lifecycle callback from this class.
     */
    private BacklightModeStateMachineV6 mBacklightModeStateMachine;


    LeiaDisplayManagerV6Impl(Context context, LeiaLightsManagerV6 leiaLightsManagerV6){
        mLeiaLightsManager = leiaLightsManagerV6;
        mBacklightModeStateMachine = new BacklightModeStateMachineV6(context, mLeiaLightsManager);
    }

    /**
     * MODE_TRANSITION is reported as MODE_3D, so callers see only 2D or 3D; any other manager
     * value throws from ExceptionUtils with that value's name.
     */
    @Override
    public BacklightMode getBacklightMode(){
        LeiaLightsManagerV6.BacklightMode backlightMode = mLeiaLightsManager.getBacklightMode();
        switch (backlightMode){
            case MODE_TRANSITION:
            case MODE_3D:
                return BacklightMode.MODE_3D;
            case MODE_2D:
                return BacklightMode.MODE_2D;
            default:
                throw ExceptionUtils.createUnexpectedBacklightException(backlightMode.name());
        }
    }

    /**
     * Copies the manager's resolution and view counts into this class's own ViewConfig, keeping x
     * and y in the manager's order; getDisplayConfig performs the swap.
     */
    private ViewConfig getViewConfig() {
        LeiaLightsManagerV6.ViewConfig viewConfig = mLeiaLightsManager.getViewConfig();
        return new ViewConfig(
                viewConfig.resolution.x,
                viewConfig.resolution.y,
                viewConfig.numberOfViews.x,
                viewConfig.numberOfViews.y);
    }

    /**
     * Maps the local orientation to the manager's and returns its stored offset; the default
     * branch can only be reached if Orientation gains a constant not handled here.
     */
    private int getOffset(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return mLeiaLightsManager.getOffset(LeiaLightsManagerV6.Orientation.PORTRAIT);
            case LANDSCAPE:
                return mLeiaLightsManager.getOffset(LeiaLightsManagerV6.Orientation.LANDSCAPE);
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    /**
     * Same mapping as getOffset, but returns the manager's ACT array, which may be null;
     * getDisplayConfig substitutes defaults in that case.
     */
    private float[] getACT(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return mLeiaLightsManager.getACT(LeiaLightsManagerV6.Orientation.PORTRAIT);
            case LANDSCAPE:
                return mLeiaLightsManager.getACT(LeiaLightsManagerV6.Orientation.LANDSCAPE);
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    /**
     * Treats -1 from the manager as no stored value: a reading of -1 yields 8, while 0 or 12 is
     * returned as is.
     */
    private int getSystemDisparity() {
        int systemDisparity = mLeiaLightsManager.getSystemDisparity();
        if (systemDisparity == -1) {
            return 8;
        } else {
            return systemDisparity;
        }
    }

    static class ViewConfig{

        Resolution resolution;
        NumberOfViews numberOfViews;

        ViewConfig(int resolutionX, int resolutionY, int numberOfViewsX, int numberOfViewsY){

            resolution = new Resolution(resolutionX, resolutionY);
            numberOfViews = new NumberOfViews(numberOfViewsX, numberOfViewsY);
        }

        @Override
        public String toString() {
            return "ViewConfig{" +
                    "resolution=" + resolution +
                    ", numberOfViews=" + numberOfViews +
                    '}';
        }

        static class Resolution{
            int x;
            int y;
            Resolution(int x, int y){
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString(){
                return "Resolution{" +
                        "x=" + x +
                        ", y=" + y +
                        '}';
            }
        }

        static class NumberOfViews{
            int x;
            int y;
            NumberOfViews(int x, int y){
                this.x = x;
                this.y = y;
            }
            @Override
            public String toString(){
                return "NumberOfViews{" +
                        "x=" + x +
                        ", y=" + y +
                        '}';
            }
        }
    }

    /**
     * Builds a new DisplayConfig on every call from the manager's current readings, applying the
     * ACT and disparity fallbacks before any field is filled.
     */
    @Override
    public DisplayConfig getDisplayConfig() {
        DisplayConfig config = new DisplayConfig();

        final ViewConfig viewConfig = getViewConfig();

        //get hardware specific values
        int defSysDisparity = getSystemDisparity();
        int offsetPortrait = getOffset(Orientation.PORTRAIT);
        int offsetLandscape = getOffset(Orientation.LANDSCAPE);
        float[] actPortrait = getACT(Orientation.PORTRAIT);
        float[] actLandscape = getACT(Orientation.LANDSCAPE);

        //sanitize ACT values
        if ( actPortrait == null ) {
            // Fallbacks apply per orientation: a null portrait array becomes {0.09, 0.035} and a
            // null landscape array becomes {0.08, 0.03}.
            actPortrait = new float[]{0.09f, 0.035f};
        }
        if ( actLandscape == null ) {
            actLandscape = new float[]{0.08f, 0.03f};
        }
        if ( actLandscape[0] == 0.002f && actLandscape[1] == 0.003f ){ //replace known bad landscape ACT values with defaults
            // Both entries must match under exact float equality; a pair such as {0.002, 0.004}
            // passes through unchanged. The replacement writes into the array that getACT
            // returned.
            actLandscape[0] = 0.08f;
            actLandscape[1] = 0.03f;
        }

        //fill the config file
        // The viewConfig resolution is WxH, so it is swapped
        // for portrait natural orientation.
        config.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
        // The manager's int offsets are widened to float, e.g. 3 becomes 3.0f; setAlignmentOffset
        // truncates them back to int.
        config.mAlignmentOffset = new DisplayConfig.XyPair<>((float) offsetPortrait, (float) offsetLandscape);
        // Only entries 0 and 1 of each ACT array are copied, as boxed Float lists with portrait
        // first; an array shorter than two throws ArrayIndexOutOfBoundsException.
        config.mViewSharpeningCoefficients =
                new DisplayConfig.XyPair<>(Arrays.asList(actPortrait[0], actPortrait[1]), Arrays.asList(actLandscape[0], actLandscape[1]));
        // Already passed through getSystemDisparity, so this is never -1. In the next assignment,
        // view counts x=4, y=2 become mNumViews (2, 4).
        config.mSystemDisparity = defSysDisparity;
        // The viewConfig number of views is X x Y, so it is swapped
        // for portrait natural orientation.
        config.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);
        //fill in the dot pitch information
        if (config.mPanelResolution.x == 1440) {
            // The test reads the swapped width: a manager resolution of 2560 by 1600 gives
            // mPanelResolution.x 1600 and takes the second branch; any width other than 1440 or
            // 1600 leaves mDotPitchInMm unassigned here.
            config.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554f, 0.04921875f);
        } else if ( config.mPanelResolution.x == 1600 ){
            config.mDotPitchInMm = new DisplayConfig.XyPair<>(0.09045f, 0.09045f);
        }

        return config;
    }

    /**
     * Listeners are held by the state machine, not by this class, and registering does not depend
     * on foreground state.
     */
    @Override
    public void registerBacklightEventListener(BacklightEventListener listener) {
        mBacklightModeStateMachine.registerBacklightEventListener(listener);
    }

    @Override
    public void deregisterBacklightEventListener(BacklightEventListener listener) {
        mBacklightModeStateMachine.deregisterBacklightEventListener(listener);
    }

    /**
     * Runs without the foreground check that guards the setters below.
     */
    @Override
    public void restoreDefaults() {
        mLeiaLightsManager.factoryReset();
    }

    /**
     * When ForegroundTester reports the app is not in the foreground, the call returns with no
     * error and no change; the same check opens each setter below.
     */
    @Override
    public void setBrightnessLevel(int level) {
        if (!ForegroundTester.checkAppIsInForeground()) return;

        mLeiaLightsManager.setBrightnessLevel(level);
    }

    /**
     * The float offsets are cast to int, which truncates toward zero: 2.7f becomes 2 and -2.7f
     * becomes -2. Portrait is written before landscape.
     */
    @Override
    public void setAlignmentOffset(float portraitOffset, float landscapeOffset) {
        if (!ForegroundTester.checkAppIsInForeground()) return;

        mLeiaLightsManager.setOffset(LeiaLightsManagerV6.Orientation.PORTRAIT, (int) portraitOffset);
        mLeiaLightsManager.setOffset(LeiaLightsManagerV6.Orientation.LANDSCAPE, (int) landscapeOffset);
    }

    /**
     * Writes the two orientation pairs in two separate manager calls, portrait first.
     */
    @Override
    public void setViewSharpeningCoefficients(float portraitX, float portraitY, float landscapeX, float landscapeY) {
        if (!ForegroundTester.checkAppIsInForeground()) return;

        mLeiaLightsManager.setACT(LeiaLightsManagerV6.Orientation.PORTRAIT, portraitX, portraitY);
        mLeiaLightsManager.setACT(LeiaLightsManagerV6.Orientation.LANDSCAPE, landscapeX, landscapeY);
    }

    @Override
    public void setSystemDisparity(int newDisparity) {
        if (!ForegroundTester.checkAppIsInForeground()) return;

        mLeiaLightsManager.setSystemDisparity(newDisparity);
    }

    @Override
    public void setBacklightTransition(float modeASeqNum, float modeBSeqNum) {
        if (!ForegroundTester.checkAppIsInForeground()) return;

        mLeiaLightsManager.setBacklightTransition(modeASeqNum, modeBSeqNum);
    }

    /**
     * Not gated on foreground state. Any mode other than MODE_2D or MODE_3D throws before the
     * manager is queried; when the manager returns null, MODE_2D yields {1.0, 0.1} and MODE_3D
     * yields {0, 1.0}.
     */
    @Override
    public float[] getBacklightRatios(BacklightMode backlightMode) {
        LeiaLightsManagerV6.BacklightMode backlight;
        switch (backlightMode){
            case MODE_2D:
                backlight = LeiaLightsManagerV6.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                backlight = LeiaLightsManagerV6.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }

        float[] ratios = mLeiaLightsManager.getBacklightRatios(backlight);

        if (ratios == null) {
            switch (backlightMode) {
                case MODE_2D:
                    ratios = new float[]{1.0f, 0.1f};
                    break;
                case MODE_3D:
                    ratios = new float[]{0, 1.0f};
                    break;
            }
        }
        return ratios;
    }

    /**
     * The foreground check comes before the mode mapping, so a background call with an unsupported
     * mode returns instead of throwing.
     */
    @Override
    public void setBacklightRatios(BacklightMode backlightMode, float r1, float r2) {
        if (!ForegroundTester.checkAppIsInForeground()) return;

        LeiaLightsManagerV6.BacklightMode backlight;
        switch (backlightMode){
            case MODE_2D:
                backlight = LeiaLightsManagerV6.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                backlight = LeiaLightsManagerV6.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }

        mLeiaLightsManager.setBacklightRatios(backlight, r1, r2);
    }

    @Override
    public void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context) {
        // NOTE: context not needed in v6

        if (!ForegroundTester.checkAppIsInForeground()) return;

        LeiaLightsManagerV6.BacklightMode backlight;
        switch (backlightMode) {
            case MODE_2D:
                backlight = LeiaLightsManagerV6.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                backlight = LeiaLightsManagerV6.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }

        // mSystemCode is used as an index into the manager's ColorProfile values, so it must equal
        // the position of the intended profile there; a code outside that range throws
        // ArrayIndexOutOfBoundsException.
        LeiaLightsManagerV6.ColorProfile profile = LeiaLightsManagerV6.ColorProfile.values()[colorProfile.mSystemCode];

        mLeiaLightsManager.setColorProfile(backlight, profile);
    }

    /**
     * Delegates to requestBacklightMode, so mode changes go through the state machine rather than
     * straight to the manager, behind the same foreground check.
     */
    @Override
    public void setBacklightMode(BacklightMode backlightMode) {
        requestBacklightMode(backlightMode);
    }

    @Override
    public void requestBacklightMode(BacklightMode backlightMode) {
        if (!ForegroundTester.checkAppIsInForeground()) return;

        mBacklightModeStateMachine.requestBacklightMode(backlightMode);
    }

    /**
     * Lifecycle callbacks are forwarded with no foreground check; the host must call each of them
     * for the state machine to see resume, pause, focus and destroy events.
     */
    @Override
    public void onResume() {
        mBacklightModeStateMachine.onResume();
    }

    @Override
    public void onPause() {
        mBacklightModeStateMachine.onPause();
    }

    @Override
    public void onWindowFocusedChanged(boolean hasFocus) {
        mBacklightModeStateMachine.onWindowFocusedChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        mBacklightModeStateMachine.onDestroy();
    }

    /**
     * Fixed string for this adapter; the V7 adapter returns "7.0".
     */
    @Override
    public String getPlatformVersion(){
        return "6.0";
    }
}
