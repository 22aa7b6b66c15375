/*
 * Wraps the display manager obtained from LeiaSDK behind an int-based API in which 2 stands for 2D
 * and any other value for 3D. Every SDK call is guarded by a check for a missing manager. The
 * mode, ratio, brightness and calibration calls also catch Exception and Error, log them and fall
 * back to a default. The field mBacklightMode records the latest requested mode, and this is what
 * lets a delayed request be dropped when a newer one arrives.
 */
package android.leia;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.selvaria.android.lights.BacklightEventListener;
import com.selvaria.android.lights.DisplayConfig;
import com.selvaria.android.lights.LeiaDisplayManager;
import com.selvaria.android.lights.LeiaSDK;

public class LeiaManagerUtility{
    private LeiaDisplayManager mLeiaDisplayManager;
    public static final String TAG = "LeiaManagerUtility";
    private static boolean mSwitchTo3DAtStart;
    private Context mContext;
    /**
     * Latest mode requested through either setBacklightMode overload, in its int form.
     */
    public int mBacklightMode;

    public LeiaManagerUtility(Context context){
        // May return null; the methods below then do nothing or return their defaults.
        mLeiaDisplayManager = LeiaSDK.getDisplayManager(context);
        // Kept for reading the system brightness setting in getBrightnessLevel.
        mContext = context;
        if (mLeiaDisplayManager == null) {
            Log.v(TAG, "failed to aquire LeiaManager from service");
        } else {
            Log.v(TAG, "successfully acquired LeiaManager from system service");
        }
    }

    public void startup(boolean switchTo3DAtStart){
        mSwitchTo3DAtStart = switchTo3DAtStart;
        // Linkage errors are caught as well, so missing SDK classes or methods only produce a log
        // entry instead of stopping startup.
        try {
            if (mSwitchTo3DAtStart) {
                Log.d(TAG, "auto switch");
                setBacklightMode(3);
                mBacklightMode = 3;
            } else {
                Log.d(TAG, "disable auto switch");
                mBacklightMode = 2;
                setBacklightMode(2);
            }
        } catch (Exception | NoSuchMethodError e) {
            Log.e(TAG, "Can't find Leia Backlight Service: " + e);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "Can't find LeiaBacklight Service " + e);
        }
    }

    public void registerBacklightEventListener(BacklightEventListener mListener) {
        if (mLeiaDisplayManager != null) mLeiaDisplayManager.registerBacklightEventListener(mListener);
    }

    //deregister the listners
    public void deregisterBacklightEventListener(BacklightEventListener mListener){
        if (mLeiaDisplayManager != null) mLeiaDisplayManager.deregisterBacklightEventListener(mListener);
    }

    /**
     * Returns 2 when there is no manager or the query fails, and 3 for any mode other than
     * MODE_2D.
     */
    public int getBacklightMode(){
        if (mLeiaDisplayManager != null) {
            LeiaDisplayManager.BacklightMode mode;
            try {
                mode = mLeiaDisplayManager.getBacklightMode();
                if (mode == LeiaDisplayManager.BacklightMode.MODE_2D) return 2;
                else return 3;
            }catch (Error | Exception e){
                Log.e(TAG, "getDisplayType error");
                return 2;
            }
        }
        return 2;
    }

    //set backlight mode 2D or 3D
    public void setBacklightMode(int Mode) {
        Log.d(TAG, "setBacklightMode " + Mode);
        // Recorded before the request, so a pending delayed request for a different mode sees it
        // and does not run.
        mBacklightMode = Mode;
        if (mLeiaDisplayManager != null) {
            try {
                // Mode 2 selects MODE_2D; every other value, including 0 or 1, selects MODE_3D.
                if (Mode == 2) {
                    mLeiaDisplayManager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);
                } else {
                    mLeiaDisplayManager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
                }
            }catch (Error | Exception e){
                Log.e(TAG, "requestBacklightMode error" + e.toString());
            }
        }
    }

    //set backlight transition
    public void setBacklightTransition(float from2DMs, float fromfullscreenMs) {
        if (mLeiaDisplayManager != null) mLeiaDisplayManager.setBacklightTransition(from2DMs, fromfullscreenMs);
    }

    public String getVersion(){
        // Null when no manager was acquired; getDisplayConfig behaves the same way.
        return mLeiaDisplayManager != null ? mLeiaDisplayManager.getPlatformVersion() : null;
    }

    public DisplayConfig getDisplayConfig() {
        return mLeiaDisplayManager != null ? mLeiaDisplayManager.getDisplayConfig() : null;
    }

    //get disparity in pixels
    public float getSystemDisparityPixels() {
        if (mLeiaDisplayManager == null) return 0;
        return mLeiaDisplayManager.getDisplayConfig().getSystemDisparity();
    }

    //get the disparity in percentage
    public float getSystemDisparityPercent() {
        if (mLeiaDisplayManager == null) return 0;
        // Divides the disparity by the vertical view resolution, giving a fraction rather than a
        // percentage: a disparity of 8 over a height of 1600 returns 0.005. Because this is float
        // division, a height of 0 gives Infinity or NaN instead of throwing.
        int screen_y = mLeiaDisplayManager.getDisplayConfig().getViewResolution().y;
        return (float) getDisplayConfig().getSystemDisparity() / screen_y;
    }

    //set backlight mode after ms
    public void setBacklightMode(final int Mode, int ms) {
        // The new mode is stored at once, so a later call to either overload overwrites it and
        // this runnable then skips. For example, setBacklightMode(3, 500) followed 100 ms later by
        // setBacklightMode(2) leaves 2 stored, and at 500 ms the check 2 == 3 fails.
        mBacklightMode = Mode;
        // new Handler() binds to the calling thread's Looper, so this overload needs a thread that
        // has one, and the runnable later runs on that thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBacklightMode == Mode)
                    setBacklightMode(Mode);
            }
        }, ms);
    }

    public void onResume(){
        if (mLeiaDisplayManager != null) mLeiaDisplayManager.onResume();
    }
    public void onPause(){if (mLeiaDisplayManager != null) mLeiaDisplayManager.onPause();}
    public void onDestroy(){if (mLeiaDisplayManager != null) mLeiaDisplayManager.onDestroy();}

    public void onWindowFocusedChanged(boolean b) {
        if (mLeiaDisplayManager != null) mLeiaDisplayManager.onWindowFocusedChanged(b);
    }

    //get 2Dratio
    public float[] getRatio() {
        // The default of 1 and 0 is returned when there is no manager or the SDK call fails; only
        // the 2D ratios are queried.
        float[] backlightRatios = new float[]{1, 0};
        if (mLeiaDisplayManager != null) {
            try {
                backlightRatios = mLeiaDisplayManager.getBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_2D);
            } catch (Exception | Error er) {
                Log.e(TAG, "getRatio Error " + er.toString());
            }
        }
        return backlightRatios;
    }

    //get screen brightness
    public int getBrightnessLevel(){
        int brightness = 0;
        try {
            // This reads the system setting rather than the manager, and returns 0 when the read
            // throws.
            brightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            Log.e(TAG, "getBrightnessLevel Failed");
        }
        return brightness;
    }

    //set screen brightness
    public void setBrightnessLevel(int brightness){
        if (mLeiaDisplayManager != null) {
            try {
                mLeiaDisplayManager.setBrightnessLevel(brightness);
            } catch (Exception | Error e) {
                Log.e(TAG, "setBacklightSettings error " + e.toString());
            }
        }
    }

    //set the backlight ratios of a mode, 2D or 3D
    public void setBacklightSettings(int Mode, float ratio1, float ratio2){
        if (mLeiaDisplayManager != null) {
            try {
                // Mode 2 selects the 2D ratios; any other value selects the 3D ratios.
                mLeiaDisplayManager.setBacklightRatios(Mode == 2 ? LeiaDisplayManager.BacklightMode.MODE_2D
                        : LeiaDisplayManager.BacklightMode.MODE_3D, ratio1, ratio2);
            } catch (Exception | Error e) {
                Log.e(TAG, "setBacklightSettings error " + e.toString());
            }
        }
    }

    //set xy calibration
    public void setXYCalibration(int x, int y){
        if (mLeiaDisplayManager != null) {
            try {
                mLeiaDisplayManager.setAlignmentOffset(x, y);
            } catch (Exception | Error e) {
                Log.e(TAG, "setXYCalibration error " + e.toString());
            }
        }
    }

    //get xy calibration
    public int[] getXYCalibration() {
        // Index 0 stays 0, and x and y go to indexes 1 and 2, each truncated toward zero from the
        // float offsets; on failure the untouched entries remain 0.
        int[] cal = new int[3];
        if (mLeiaDisplayManager != null) {
            try {
                DisplayConfig.XyPair<Float> calpos = mLeiaDisplayManager.getDisplayConfig().getAlignmentOffset();
                cal[1] = calpos.x.intValue();
                cal[2] = calpos.y.intValue();
            } catch (Exception | Error e) {
                Log.e(TAG, "getXYCalibration error " + e.toString());
            }
        }
        return cal;
    }
}
