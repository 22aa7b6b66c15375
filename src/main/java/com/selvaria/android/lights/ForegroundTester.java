/*
 * Returns true only when ActivityManager.getMyMemoryState gives this process importance
 * IMPORTANCE_FOREGROUND; any other level, such as visible, gives false.
 */
package com.selvaria.android.lights;

import android.app.ActivityManager;

/**
 * Tells whether this process is in the foreground.
 */
class ForegroundTester {

    static boolean checkAppIsInForeground() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
