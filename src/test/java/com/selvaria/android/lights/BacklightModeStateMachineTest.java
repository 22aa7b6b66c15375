/*
 * Each test loops over platforms 5 to 7, takes a manager from TestDevice, drives it with 3D-mode
 * broadcasts and with lifecycle and focus callbacks, and checks the mode it reports or the disable
 * reasons a Recorder heard. Every broadcast goes through broadcast(), which idles the main looper
 * so receivers have run before the next assertion.
 */
package com.selvaria.android.lights;

import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_2D;
import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_3D;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The backlight mode state machines of platforms 5 to 7, through their display managers.
 */
@RunWith(RobolectricTestRunner.class)
public class BacklightModeStateMachineTest {
    private static final String ENABLED = "com.selvaria.broadcast.3DMODE_ENABLED";
    private static final String DISABLED = "com.selvaria.broadcast.3DMODE_DISABLED";

    /**
     * TestDevice.manager leaves the platform property set, and clearing it here stops one test's
     * platform from leaking into the next.
     */
    @After
    public void clearPlatform() {
        System.clearProperty(TestDevice.PLATFORM);
    }

    private static void broadcast(String action, String... disableReasons) {
        Intent intent = new Intent(action);
        if (disableReasons.length > 0) {
            // Reasons travel as a String array under this key, and a broadcast with none leaves
            // the extra out entirely.
            intent.putExtra("com.android.server.lights.DisableReasons", disableReasons);
        }
        TestDevice.context().sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so without idling the receivers
        // would not yet have run.
        TestDevice.idle();
    }

    private static Set<BacklightDisableReason> lastReasons(TestDevice.Recorder recorder) {
        // Gives an empty set before any notification, so tests can compare with
        // Collections.emptySet() either way.
        return recorder.reasons.isEmpty() ? Collections.emptySet()
                : recorder.reasons.get(recorder.reasons.size() - 1);
    }

    @Test
    public void threeDOnlyWhileRequestedAvailableFocusedAndInTheForeground() {
        for (int platform = 5; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            manager.requestBacklightMode(MODE_3D);
            assertEquals(MODE_3D, manager.getBacklightMode());
            broadcast(DISABLED);
            assertEquals(MODE_2D, manager.getBacklightMode());
            broadcast(ENABLED);
            assertEquals(MODE_3D, manager.getBacklightMode());
            manager.onWindowFocusedChanged(false);
            assertEquals(MODE_2D, manager.getBacklightMode());
            manager.onWindowFocusedChanged(true);
            assertEquals(MODE_3D, manager.getBacklightMode());

            // In the background a focus loss leaves 3D in place. Back in the foreground, onResume
            // re-evaluates with focus still lost, so the mode drops to 2D.
            TestDevice.setForeground(false);
            manager.onWindowFocusedChanged(false);
            assertEquals(MODE_3D, manager.getBacklightMode());
            TestDevice.setForeground(true);
            manager.onResume();
            assertEquals(MODE_2D, manager.getBacklightMode());
        }
    }

    @Test
    public void disableReasonsComeFromTheBroadcastExtras() {
        for (int platform = 5; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            TestDevice.Recorder recorder = new TestDevice.Recorder();
            manager.registerBacklightEventListener(recorder);
            // NO_SUCH_REASON matches no BacklightDisableReason and is expected to be dropped.
            broadcast(DISABLED, "OVERHEAT", "NO_SUCH_REASON", "UI_OVERLAY");
            assertEquals(EnumSet.of(BacklightDisableReason.OVERHEAT, BacklightDisableReason.UI_OVERLAY),
                    lastReasons(recorder));
            broadcast(ENABLED);
            assertEquals(Collections.emptySet(), lastReasons(recorder));
            // There is one notification per broadcast: the disable and the enable.
            assertEquals(2, recorder.reasons.size());
        }
    }

    @Test
    public void version5KeepsItsReasonsUntilABroadcastCarriesSome() {
        for (int platform = 5; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            TestDevice.Recorder recorder = new TestDevice.Recorder();
            manager.registerBacklightEventListener(recorder);
            // onPause records {FOCUS_CHANGED}. After the reasonless DISABLED broadcast that entry
            // is still last on platform 5, while platforms 6 and 7 have recorded an empty set
            // after it.
            manager.onPause();
            broadcast(DISABLED);
            // only platform 5 starts with a receiver that leaves the reasons alone
            assertEquals(platform == 5 ? EnumSet.of(BacklightDisableReason.FOCUS_CHANGED)
                    : Collections.emptySet(), lastReasons(recorder));
            broadcast(DISABLED, "OVERHEAT");
            broadcast(ENABLED);
            assertEquals(Collections.emptySet(), lastReasons(recorder));
        }
    }

    @Test
    public void destroyReleasesTheReceiverInUse() {
        for (int platform = 5; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            TestDevice.Recorder recorder = new TestDevice.Recorder();
            manager.registerBacklightEventListener(recorder);
            broadcast(DISABLED, "OVERHEAT");
            manager.onDestroy();
            broadcast(ENABLED);
            // Only the OVERHEAT notification remains, because after onDestroy the ENABLED
            // broadcast must go unheard.
            assertEquals(1, recorder.reasons.size());
        }
    }

    @Test
    public void focusChangedWhilePausedOrUnfocused() {
        for (int platform = 5; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            TestDevice.Recorder recorder = new TestDevice.Recorder();
            manager.registerBacklightEventListener(recorder);
            Set<BacklightDisableReason> focusChanged = EnumSet.of(BacklightDisableReason.FOCUS_CHANGED);
            // Pausing and losing focus both report FOCUS_CHANGED, and resuming and regaining focus
            // each report an empty set.
            manager.onPause();
            assertEquals(focusChanged, lastReasons(recorder));
            manager.onResume();
            assertEquals(Collections.emptySet(), lastReasons(recorder));
            manager.onWindowFocusedChanged(false);
            assertEquals(focusChanged, lastReasons(recorder));
            manager.onWindowFocusedChanged(true);
            assertEquals(Collections.emptySet(), lastReasons(recorder));
        }
    }
}
