/*
 * Decides between 2D and 3D backlight from three inputs: the app's request, 3D availability
 * reported by system broadcasts, and window focus. Every change to an input runs
 * idempotentUpdateBacklightMode. That method targets 3D only when all three allow it and the app
 * is in the foreground, writes the mode only if it differs, reads the actual mode back and
 * notifies listeners when it changes. A separate set of disable reasons, fed by broadcasts and by
 * pause, resume and focus calls, is announced only when its contents change. onDestroy unregisters
 * whichever broadcast receiver is current.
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
 * responsible for managing the transitions between various backlight modes.
 */


public class BacklightModeStateMachineV5 {
    private static final String TAG = BacklightModeStateMachineV5.class.getSimpleName();

    private static final String ACTION_3DMODE_AVAILABLE =
            "com.selvaria.broadcast.3DMODE_ENABLED";
    private static final String ACTION_3DMODE_UNAVAILABLE =
            "com.selvaria.broadcast.3DMODE_DISABLED";

    /**
     * Starts from the lights manager's answer and is then changed only by the availability
     * broadcasts.
     */
    private boolean mIs3dAvailable;
    private boolean mIs3DRequested;
    private IntentFilter mFilter;
    private Context mContext;
    private BroadcastReceiver mReceiver;

    /**
     * Mode last reported to listeners, or the one read at construction; a mode change is notified
     * only when it differs from this.
     */
    private LeiaLightsManagerV5.BacklightMode mLastBacklightMode;
    private LeiaLightsManagerV5 mLeiaLightManager;
    private final Set<BacklightEventListener> mListeners;

    private Set<BacklightDisableReason> mBacklightDisableReasons;

    /**
     * Assumed focused until onWindowFocusedChanged says otherwise.
     */
    private boolean mHasFocus = true;

    protected class BroadcastReceiverV5
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // if the broadcast carries disable reasons, switch over to the V6 receiver
            Bundle extras = intent.getExtras();
            // The first broadcast carrying the disable-reason extra swaps this receiver for the V6
            // one, which also parses that extra.
            if (extras != null && extras.containsKey("com.android.server.lights.DisableReasons")) {
                // Unregister, re-register with the same filter and forward the current intent, so
                // this broadcast is still handled and mReceiver names the receiver onDestroy must
                // unregister.
                mContext.unregisterReceiver(this);
                BroadcastReceiver receiverV6 = new BroadcastReceiverV6();
                mReceiver = receiverV6;
                mContext.registerReceiver(receiverV6, mFilter);
                receiverV6.onReceive(context, intent);
            } else {
                String action = intent.getAction();

                // Actions other than the two in the filter leave availability unchanged, but the
                // update still runs.
                if (ACTION_3DMODE_UNAVAILABLE.equals(action)) {
                    mIs3dAvailable = false;
                } else if (ACTION_3DMODE_AVAILABLE.equals(action)) {
                    mIs3dAvailable = true;
                }
                idempotentUpdateBacklightMode();
            }
        }

    }

    protected class BroadcastReceiverV6
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_3DMODE_UNAVAILABLE.equals(action)) {
                mIs3dAvailable = false;
            } else if (ACTION_3DMODE_AVAILABLE.equals(action)) {
                mIs3dAvailable = true;
            }
            idempotentUpdateBacklightMode();

            // Update the disable reasons set

            Bundle extras = intent.getExtras();
            // Built fresh from each broadcast, so a broadcast without the extra replaces the whole
            // set with an empty one, clearing FOCUS_CHANGED too.
            Set<BacklightDisableReason> newDisableReasons = new HashSet<>();
            if (extras != null) {
                String[] disableReasons = extras.getStringArray("com.android.server.lights.DisableReasons");
                if (disableReasons != null) {
                    for (String disableReasonString : disableReasons) {
                        try {
                            // Strings are matched exactly against enum constant names; an unknown
                            // name is logged and left out rather than failing the whole broadcast.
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
        // Any mode other than MODE_3D counts as a request for 2D.
        mIs3DRequested = (mode == LeiaDisplayManager.BacklightMode.MODE_3D);
        idempotentUpdateBacklightMode();
    }


    private void idempotentUpdateBacklightDisableReasons(Set<BacklightDisableReason> newDisableReasons) {
        // Compared by contents, so an equal set causes no notification; the stored set is a copy
        // that does not change with the caller's set.
        if (!mBacklightDisableReasons.equals(newDisableReasons)) {
            // Update the flag
            mBacklightDisableReasons = new HashSet<>(newDisableReasons);

            // Notify listeners
            notifyDisableReasonListeners(mBacklightDisableReasons);
        }
    }

    private void idempotentUpdateBacklightMode() {
        // In the background nothing is written, read or notified, so a change that arrives then
        // takes effect only at the next update made in the foreground.
        if(!ForegroundTester.checkAppIsInForeground()) return; // only run this code if in the foreground
        // Set the target backlight mode
        LeiaLightsManagerV5.BacklightMode newBacklightMode;
        // For example, with 3D requested and available but focus lost, the target is 2D; regaining
        // focus makes it 3D again.
        if(mIs3DRequested && mIs3dAvailable && mHasFocus)
            newBacklightMode = LeiaLightsManagerV5.BacklightMode.MODE_3D;
        else
            newBacklightMode = LeiaLightsManagerV5.BacklightMode.MODE_2D;

        // Apply 3d/2d mode to the backlight
        if (mLeiaLightManager.getBacklightMode() != newBacklightMode) {
            mLeiaLightManager.setBacklightMode(newBacklightMode);
        }

        // Update the current mode flag
        newBacklightMode = mLeiaLightManager.getBacklightMode();

        // Notify listeners
        if(newBacklightMode != mLastBacklightMode){
            mLastBacklightMode = newBacklightMode;
            notifyModeListeners((newBacklightMode == LeiaLightsManagerV5.BacklightMode.MODE_3D)?
                    LeiaDisplayManager.BacklightMode.MODE_3D:LeiaDisplayManager.BacklightMode.MODE_2D);
        }
    }

    //----------------------------------------------------------------------
    // Listen to  changes in capabilities and user preference and save them
    //----------------------------------------------------------------------
    BacklightModeStateMachineV5(Context context, LeiaLightsManagerV5 leiaLightManager) {
        mListeners = new HashSet<>();
        mLeiaLightManager = leiaLightManager;
        mContext = context;
        mFilter = new IntentFilter();
        mFilter.addAction(ACTION_3DMODE_AVAILABLE);
        mFilter.addAction(ACTION_3DMODE_UNAVAILABLE);


        // Starts with the V5 receiver, which replaces itself with V6 when it sees the
        // disable-reason extra.
        mReceiver = new BroadcastReceiverV5();
        mContext.registerReceiver(mReceiver, mFilter);

        mBacklightDisableReasons = new HashSet<>();
        mIs3dAvailable = mLeiaLightManager.is3DModeAvailable();
        // Seeds the last-notified mode so the first update notifies only if the mode actually
        // changes.
        mLastBacklightMode = mLeiaLightManager.getBacklightMode();
    }

    //----------------------------------------------------------------------
    // Manage the observers.
    //----------------------------------------------------------------------

    void registerBacklightEventListener(BacklightEventListener listener) {
        // A HashSet, so registering the same listener twice keeps one entry and it is notified
        // once.
        mListeners.add(listener);
    }

    void deregisterBacklightEventListener(BacklightEventListener listener) {
        mListeners.remove(listener);
    }

    //----------------------------------------------------------------------
    // Gather context observations about focus and pause and interpret them.
    //----------------------------------------------------------------------

    void onPause() {
        // Pausing adds FOCUS_CHANGED to the reasons; onResume removes it.
        idempotentUpdateBacklightMode();
        Set<BacklightDisableReason> newBacklightDisableReasons = new HashSet<>(mBacklightDisableReasons);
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
        // Focus is stored before the update so the new target mode already reflects it.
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
        // Unregisters mReceiver, which after a swap is the V6 receiver.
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
            // Each listener gets its own copy, so changes a listener makes to it reach neither the
            // stored set nor the other listeners.
            if (listener != null) listener.onBacklightDisableReasonChanged(new HashSet<>(backlightDisableReasons));
        }
    }

}
