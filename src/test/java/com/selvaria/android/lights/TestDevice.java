/*
 * Sets up the Robolectric device the tests run against. manager() selects the lights platform
 * through a system property before asking LeiaSDK for a display manager, and setForeground()
 * replaces the ActivityManager process list. idle() and logs() let tests observe broadcasts and
 * log output, and Recorder keeps every listener callback in order.
 */
package com.selvaria.android.lights;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The stand-in device as the tests set it up: its platform version, whether this app is in the
 * foreground, and what listeners and the stand-in lights service were told.
 */
public final class TestDevice {
    /**
     * This is the same property name the lights libraries read for their platform version, which
     * defaults to 7 when unset.
     */
    public static final String PLATFORM = "lights.platform";

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static LeiaDisplayManager manager(int platform) {
        // The property must be set before getDisplayManager, because the library constructors
        // check the version when they are built.
        System.setProperty(PLATFORM, Integer.toString(platform));
        return LeiaSDK.getDisplayManager(context());
    }

    public static void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the whole process list with this one entry, so any earlier foreground setting
        // is overwritten.
        shadowOf(context().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(info));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What a listener was told. */
    public static class Recorder implements BacklightEventListener {
        public final List<LeiaDisplayManager.BacklightMode> modes = new ArrayList<>();
        /**
         * Each notified set is kept as passed, with one entry per callback.
         */
        public final List<Set<BacklightDisableReason>> reasons = new ArrayList<>();

        @Override
        public void onBacklightModeChanged(LeiaDisplayManager.BacklightMode backlightMode) {
            modes.add(backlightMode);
        }

        @Override
        public void onBacklightDisableReasonChanged(Set<BacklightDisableReason> disableReasons) {
            reasons.add(disableReasons);
        }
    }
}
