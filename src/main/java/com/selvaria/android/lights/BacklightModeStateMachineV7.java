/*
 * Chooses 3D or 2D for the backlight from the app's 3D request, platform availability carried by
 * broadcasts, and window focus, and applies it through a LeiaLightsManagerV7. Its inner
 * BroadcastReceiverV6, the mode request and the lifecycle calls all end in
 * idempotentUpdateBacklightMode, which sets the lights manager only when its mode differs and
 * notifies listeners only when the mode read back has changed. Disable reasons, taken from
 * broadcast extras plus a FOCUS_CHANGED entry kept by pause, resume and focus calls, go to the
 * same listeners whenever the set's contents change. The receiver registered by the constructor
 * must be released through onDestroy.
 */
package com.selvaria.android.lights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * responsible for managing the transitions between various backlight modes on platform 7, whose
 * broadcasts always carry the disable reasons.
 */
public class BacklightModeStateMachineV7 {
    private static final String TAG = BacklightModeStateMachineV7.class.getSimpleName();

    /**
     * The two actions the filter admits: the first turns availability on, the second off.
     */
    private static final String ACTION_3DMODE_AVAILABLE =
            "com.selvaria.broadcast.3DMODE_ENABLED";
    private static final String ACTION_3DMODE_UNAVAILABLE =
            "com.selvaria.broadcast.3DMODE_DISABLED";

    private boolean mIs3dAvailable;
    /**
     * False at start, so the target is 2D until a MODE_3D request arrives.
     */
    private boolean mIs3DRequested;
    private Context mContext;
    private BroadcastReceiver mReceiver;

    /**
     * Last mode given to listeners, in the V7 lights manager's enum; taken from the manager at
     * construction so only genuine changes are announced.
     */
    private LeiaLightsManagerV7.BacklightMode mLastBacklightMode;
    private LeiaLightsManagerV7 mLeiaLightManager;
    private final Set<BacklightEventListener> mListeners;

    /**
     * Swapped for a new copy whenever it changes and not modified in place; lifecycle handlers
     * work on copies.
     */
    private Set<BacklightDisableReason> mBacklightDisableReasons;

    private boolean mHasFocus = true;

    protected class BroadcastReceiverV6
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An action matching neither constant leaves availability unchanged.
            if (ACTION_3DMODE_UNAVAILABLE.equals(action)) {
                mIs3dAvailable = false;
            } else if (ACTION_3DMODE_AVAILABLE.equals(action)) {
                mIs3dAvailable = true;
            }
            // Mode first, then reasons: listeners see the mode callback ahead of the reasons
            // callback.
            idempotentUpdateBacklightMode();

            // Update the disable reasons set

            Bundle extras = intent.getExtras();
            // Whatever the broadcast carries replaces the current set; missing extras or a missing
            // array mean an empty set, clearing any FOCUS_CHANGED that pause or focus loss added.
            Set<BacklightDisableReason> newDisableReasons = new HashSet<>();
            if (extras != null) {
                String[] disableReasons = extras.getStringArray("com.android.server.lights.DisableReasons");
                if (disableReasons != null) {
                    for (String disableReasonString : disableReasons) {
                        try {
                            // Names must match a constant exactly; an unknown one makes valueOf
                            // throw IllegalArgumentException, is logged and dropped, and the
                            // remaining names still count.
                            newDisableReasons.add(BacklightDisableReason.valueOf(disableReasonString));
                        } catch (IllegalArgumentException ex) {
                            Log.d(TAG, "Unknown disable reason '" + disableReasonString + "' caused exception: " + ex);
                        }
                    }
                }
            }
            idempotentUpdateBacklightDisableReasons(newDisableReasons);
        }

    }

    //----------------------------------------------------------------------
    // React to user request and environmental changes by setting new backlight mode.
    //----------------------------------------------------------------------

    void requestBacklightMode(LeiaDisplayManager.BacklightMode mode) {
        // Anything other than MODE_3D, including null, cancels the 3D request.
        mIs3DRequested = (mode == LeiaDisplayManager.BacklightMode.MODE_3D);
        idempotentUpdateBacklightMode();
    }


    private void idempotentUpdateBacklightDisableReasons(Set<BacklightDisableReason> newDisableReasons) {
        // Equality is by contents, so an unchanged set of reasons sends no callback.
        if (!mBacklightDisableReasons.equals(newDisableReasons)) {
            // Update the flag
            mBacklightDisableReasons = new HashSet<>(newDisableReasons);

            // Notify listeners
            notifyDisableReasonListeners(mBacklightDisableReasons);
        }
    }

    private void idempotentUpdateBacklightMode() {
        // While not in the foreground no mode is set or announced; flags changed meanwhile are
        // acted on by the next foreground call, for example from onPause or onResume.
        if(!ForegroundTester.checkAppIsInForeground()) return; // only run this code if in the foreground
        // Set the target backlight mode
        LeiaLightsManagerV7.BacklightMode newBacklightMode;
        // 3D needs all three: for instance available and focused but not requested gives 2D.
        if(mIs3DRequested && mIs3dAvailable && mHasFocus)
            newBacklightMode = LeiaLightsManagerV7.BacklightMode.MODE_3D;
        else
            newBacklightMode = LeiaLightsManagerV7.BacklightMode.MODE_2D;

        // Apply 3d/2d mode to the backlight
        if (mLeiaLightManager.getBacklightMode() != newBacklightMode) {
            mLeiaLightManager.setBacklightMode(newBacklightMode);
        }

        // Update the current mode flag
        newBacklightMode = mLeiaLightManager.getBacklightMode();

        // Notify listeners
        if(newBacklightMode != mLastBacklightMode){
            // Compared against the mode read back, not the target, so a switch the manager does
            // not perform is never reported.
            mLastBacklightMode = newBacklightMode;
            notifyModeListeners((newBacklightMode == LeiaLightsManagerV7.BacklightMode.MODE_3D)?
                    LeiaDisplayManager.BacklightMode.MODE_3D:LeiaDisplayManager.BacklightMode.MODE_2D);
        }
    }

    //----------------------------------------------------------------------
    // Listen to  changes in capabilities and user preference and save them
    //----------------------------------------------------------------------
    BacklightModeStateMachineV7(Context context, LeiaLightsManagerV7 leiaLightManager) {
        mListeners = new HashSet<>();
        mLeiaLightManager = leiaLightManager;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_3DMODE_AVAILABLE);
        filter.addAction(ACTION_3DMODE_UNAVAILABLE);

        mContext = context;
        mReceiver = new BroadcastReceiverV6();
        context.registerReceiver(mReceiver, filter);

        mBacklightDisableReasons = new HashSet<>();
        mIs3dAvailable = mLeiaLightManager.is3DModeAvailable();
        mLastBacklightMode = mLeiaLightManager.getBacklightMode();
    }

    //----------------------------------------------------------------------
    // Manage the observers.
    //----------------------------------------------------------------------

    void registerBacklightEventListener(BacklightEventListener listener) {
        mListeners.add(listener);
    }

    void deregisterBacklightEventListener(BacklightEventListener listener) {
        mListeners.remove(listener);
    }

    //----------------------------------------------------------------------
    // Gather context observations about focus and pause and interpret them.
    //----------------------------------------------------------------------

    void onPause() {
        // No flag changes on pause; the update applies anything that changed while the app was out
        // of the foreground.
        idempotentUpdateBacklightMode();
        Set<BacklightDisableReason> newBacklightDisableReasons = new HashSet<>(mBacklightDisableReasons);
        // Adds FOCUS_CHANGED to the reported reasons without touching mHasFocus, so the pause
        // alone does not select the mode.
        newBacklightDisableReasons.add(BacklightDisableReason.FOCUS_CHANGED);
        idempotentUpdateBacklightDisableReasons(newBacklightDisableReasons);
    }

    void onResume() {
        idempotentUpdateBacklightMode();
        Set<BacklightDisableReason> newDisableReasons = new HashSet<>(mBacklightDisableReasons);
        newDisableReasons.remove(BacklightDisableReason.FOCUS_CHANGED);
        idempotentUpdateBacklightDisableReasons(newDisableReasons);
    }

    void onWindowFocusedChanged(boolean hasfocus) {
        // Assigned before the update so that the new focus state chooses the mode.
        mHasFocus = hasfocus;
        idempotentUpdateBacklightMode();
        Set<BacklightDisableReason> newDisableReasons = new HashSet<>(mBacklightDisableReasons);
        if (hasfocus) {
            newDisableReasons.remove(BacklightDisableReason.FOCUS_CHANGED);
        } else {
            newDisableReasons.add(BacklightDisableReason.FOCUS_CHANGED);
        }
        idempotentUpdateBacklightDisableReasons(newDisableReasons);
    }

    void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver no longer registered,
        // so this is called once per instance.
        mContext.unregisterReceiver(mReceiver);
    }

    //----------------------------------------------------------------------
    // Implement the observer notification.
    //----------------------------------------------------------------------

    private void notifyModeListeners(LeiaDisplayManager.BacklightMode mode) {
        for (BacklightEventListener listener : mListeners) {
            if (listener != null) listener.onBacklightModeChanged(mode);
        }
    }

    private void notifyDisableReasonListeners(Set<BacklightDisableReason> backlightDisableReasons) {
        for (BacklightEventListener listener : mListeners) {
            // A separate copy per listener keeps one listener's changes out of the stored set and
            // out of the others' sets.
            if (listener != null) listener.onBacklightDisableReasonChanged(new HashSet<>(backlightDisableReasons));
        }
    }

}
