/*
 * Headless fragment that lets Unity drive the backlight. The static start method adds one instance
 * to Unity's current activity and waits briefly for it to be created. onCreate then builds a
 * LeiaManagerUtility, registers the mode listener, applies the start mode and hooks window focus.
 * Unity calls, lifecycle callbacks and focus changes are forwarded to that utility, and mode
 * changes go back to the named Unity game object as the strings 2D or 3D.
 */
package android.leia;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.selvaria.android.lights.BacklightDisableReason;
import com.selvaria.android.lights.BacklightEventListener;
import com.selvaria.android.lights.DisplayConfig;
import com.selvaria.android.lights.LeiaDisplayManager;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

/**
 * Leia Backlight control class for Unity
 */
public class LeiaBacklight extends Fragment {
    public static final String TAG = "LeiaBacklight";
    /**
     * Static so that start can hand the flag to onCreate, which runs later on the fragment
     * instance.
     */
    private static boolean mSwitchTo3DAtStart;
    /**
     * Set by onCreate once the utility exists; start polls it.
     */
    private boolean mInitialized;
    String gameObjectName;

    /**
     * Only the first start call creates this instance; later calls, with any other game object
     * name or flag, are ignored.
     */
    public static LeiaBacklight instance = null;
    private LeiaManagerUtility mLeiaManagerUtility;

    public static void start(String goName, boolean switchTo3DAtStart){
        Log.i(TAG, "start, " + goName);
        if (instance == null) {
            instance = new LeiaBacklight();
            instance.gameObjectName = goName;
            mSwitchTo3DAtStart = switchTo3DAtStart;
            // The commit is asynchronous, so onCreate runs later; the name and flag are assigned
            // first so onCreate and sendUnityMessage see them.
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, TAG).commit();

            // wait up to one second for the fragment to be created
            long t = System.currentTimeMillis();
            long end = t + 1000;
            // Polls every 10 ms and gives up after 1000 ms, returning whether or not onCreate has
            // run.
            while (!instance.mInitialized && (t < end)) {
                SystemClock.sleep(10);
                t = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLeiaManagerUtility = new LeiaManagerUtility(getActivity().getApplicationContext());
        mInitialized = true;
        // A retained fragment is not destroyed and recreated when the activity is recreated for a
        // configuration change, so the utility and its registered listener stay in place.
        setRetainInstance(true);
        Log.d(TAG,"display sdk version : "+ mLeiaManagerUtility.getVersion());
        // Registered before startup requests the initial mode, so any change event that request
        // produces has a receiver.
        mLeiaManagerUtility.registerBacklightEventListener(mListener);
        mLeiaManagerUtility.startup(mSwitchTo3DAtStart);

        //if focused changed
        View view = UnityPlayer.currentActivity.getCurrentFocus();
        // With no focused view, the window's own view carries the hook.
        if (view == null) view = UnityPlayer.currentActivity.getWindow().getDecorView();
        ViewTreeObserver vto = view.getViewTreeObserver();
        // Window focus changes go to the utility, which passes them on to the display manager.
        vto.addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                mLeiaManagerUtility.onWindowFocusedChanged(hasFocus);
            }
        });
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mLeiaManagerUtility.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLeiaManagerUtility.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // The backlight is returned to 2D before the listener is removed and the display manager
        // torn down.
        setBacklight2D();

        //Unregister the backlight event listener
        mLeiaManagerUtility.deregisterBacklightEventListener(mListener);
        mLeiaManagerUtility.onDestroy();
    }

    public int getBacklightMode() {
       return mLeiaManagerUtility.getBacklightMode();
    }

    //set backlight mode 2D or 3D
    public void setBacklightMode(int backlightMode) {
        // A backlightMode of 2 means 2D and any other value means 3D, as decided in
        // LeiaManagerUtility.
        mLeiaManagerUtility.setBacklightMode(backlightMode);
    }

    //set backlight mode after ms
    public void setBacklightMode(int backlightMode, int ms) {
        // The mode is applied after ms milliseconds unless another mode is requested in the
        // meantime.
        mLeiaManagerUtility.setBacklightMode(backlightMode, ms);
    }

    private void setBacklight2D() {
        mLeiaManagerUtility.setBacklightMode(2);
    }

    private void setBacklight3D() {
        mLeiaManagerUtility.setBacklightMode(3);
    }

    public float[] getRatio() {
        return mLeiaManagerUtility.getRatio();
    }

    public void setBacklightSettings(int mode, float ratio1, float ratio2) {
        mLeiaManagerUtility.setBacklightSettings(mode, ratio1, ratio2);
    }

    public DisplayConfig getDisplayConfig() {
        return mLeiaManagerUtility.getDisplayConfig();
    }

    public void setBacklightTransition(float ratio2D, float ratio3D) {
        mLeiaManagerUtility.setBacklightTransition(ratio2D, ratio3D);
    }

    //get screen brightness
    public int getBrightnessLevel() {
        int brightness = 0;
        try {
            // Reads the system brightness setting directly; if the read throws, 0 is returned.
            brightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            Log.e(TAG, "getBrightnessLevel Failed");
        }
        return brightness;
    }

    //set screen brightness
    public void setBrightnessLevel(int brightness) {
        mLeiaManagerUtility.setBrightnessLevel(brightness);
    }

    public void setXYCalibration(int ratio, int x, int y) {
        mLeiaManagerUtility.setXYCalibration(x, y);
    }

    public int[] getXYCalibration() {
        // The array holds x at index 1 and y at index 2, as built by the utility.
        int[] calibrations = mLeiaManagerUtility.getXYCalibration();
        Log.d("Test", "Calibration from JAR: " + calibrations);
        return calibrations;
    }

    public float getSystemDisparityPercent() {
        return mLeiaManagerUtility.getSystemDisparityPercent();
    }

    public float getSystemDisparityPixels() {
        return mLeiaManagerUtility.getSystemDisparityPixels();
    }

    public void sendUnityMessage(String methodstring, String msg) {
        // Delivers msg to the method named methodstring on the game object given to start.
        UnityPlayer.UnitySendMessage(gameObjectName, methodstring, msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is created; the fragment exists only for its lifecycle callbacks.
        return null;
    }


    private final BacklightEventListener mListener = new BacklightEventListener() {

        @Override
        public void onBacklightModeChanged(LeiaDisplayManager.BacklightMode newBacklightMode) {
            // Any mode other than MODE_2D is reported to Unity as 3D.
            if(newBacklightMode == LeiaDisplayManager.BacklightMode.MODE_2D) {
                sendUnityMessage("BacklightModeChanged", "2D");
            }
            else {
                sendUnityMessage("BacklightModeChanged", "3D");
            }
        }

        @Override
        public void onBacklightDisableReasonChanged(Set<BacklightDisableReason> backlightDisableReasons) {
        }

    };

}
