/*
 * Tests the plug-in through LeiaBacklight.start under Robolectric with the TestDevice platform
 * property set to 7, checking the numeric mode the plug-in reports, the messages logged under the
 * tag Unity, and values read back from the display. Each test builds an activity whose content
 * view has focus and installs it as UnityPlayer.currentActivity before starting; tearDown clears
 * the static plug-in instance and the property so no test leaks into the next. The helpers idle
 * the device after starting and after each window focus change, so queued work finishes before
 * assertions.
 */
package android.leia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.selvaria.android.lights.DisplayConfig;
import com.selvaria.android.lights.TestDevice;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The plug-in as Unity drives it, from LeiaBacklight.start on the stand-in device (platform 7).
 */
@RunWith(RobolectricTestRunner.class)
public class LeiaBacklightTest {
    /**
     * The Display prefix matches the game object name the start helper passes.
     */
    private static final String MODE_2D = "Display.BacklightModeChanged(2D)";
    private static final String MODE_3D = "Display.BacklightModeChanged(3D)";

    private ActivityController<Activity> controller;
    private View view;

    @Before
    public void setUp() {
        // Set before anything builds a display manager; a test can replace it before calling
        // start, as the platform 2 test does.
        System.setProperty(TestDevice.PLATFORM, "7");
        controller = Robolectric.buildActivity(Activity.class).setup();
        view = new View(controller.get());
        controller.get().setContentView(view);
        shadowOf(controller.get()).setCurrentFocus(view);
        UnityPlayer.currentActivity = controller.get();
    }

    @After
    public void tearDown() {
        // The plug-in instance is static, so it is reset for the next test.
        LeiaBacklight.instance = null;
        System.clearProperty(TestDevice.PLATFORM);
    }

    private static LeiaBacklight start(boolean switchTo3DAtStart) {
        LeiaBacklight.start("Display", switchTo3DAtStart);
        TestDevice.idle();
        return LeiaBacklight.instance;
    }

    private void windowFocus(boolean hasFocus) {
        ShadowViewRootImpl viewRoot = Shadow.extract(view.getViewRootImpl());
        // Delivers the focus change through the view root, then idles so the plug-in's reaction
        // has run before the caller asserts.
        viewRoot.callWindowFocusChanged(hasFocus);
        TestDevice.idle();
    }

    @Test
    public void startSwitchesTo3DWhenAsked() {
        LeiaBacklight plugin = start(true);
        assertTrue(plugin.isAdded());
        assertEquals(3, plugin.getBacklightMode());
        // A single message: the one switch to 3D at start.
        assertEquals(Collections.singletonList(MODE_3D), TestDevice.logs("Unity"));
    }

    @Test
    public void startWithNoFocusedViewStillFollowsTheWindowFocus() {
        // No view has focus at start; the later assertion shows window focus changes still reach
        // the plug-in.
        shadowOf(controller.get()).setCurrentFocus(null);
        LeiaBacklight plugin = start(true);
        windowFocus(false);
        assertEquals(2, plugin.getBacklightMode());
    }

    @Test
    public void startStaysIn2DWhenNotAsked() {
        LeiaBacklight plugin = start(false);
        assertEquals(2, plugin.getBacklightMode());
        // No message, since the mode never leaves 2D.
        assertEquals(Collections.emptyList(), TestDevice.logs("Unity"));
    }

    @Test
    public void backlightModeIsSetAndReportedToTheGameObject() {
        LeiaBacklight plugin = start(false);
        // A code of 5 also ends in mode 3.
        plugin.setBacklightMode(5);
        assertEquals(3, plugin.getBacklightMode());
        plugin.setBacklightMode(2);
        assertEquals(2, plugin.getBacklightMode());
        assertEquals(Arrays.asList(MODE_3D, MODE_2D), TestDevice.logs("Unity"));
    }

    @Test
    public void delayedModeSwitchKeepsTheLastRequest() {
        LeiaBacklight plugin = start(false);
        plugin.setBacklightMode(2, 300);
        // Trace: at 99 ms the mode is still 2, at 100 ms the 3D request applies, and at 400 ms it
        // is still 3, so the 300 ms request for 2D was replaced and never ran.
        plugin.setBacklightMode(3, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(2, plugin.getBacklightMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(3, plugin.getBacklightMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3, plugin.getBacklightMode());
    }

    @Test
    public void backlightSettingsSetTheRatiosOfTheNamedMode() {
        LeiaBacklight plugin = start(false);
        plugin.setBacklightSettings(2, 0.7f, 0.2f);
        plugin.setBacklightSettings(3, 0.1f, 0.9f);
        // The 3D setting made afterwards leaves the 2D ratios returned here unchanged.
        assertArrayEquals(new float[] {0.7f, 0.2f}, plugin.getRatio(), 0);
    }

    @Test
    public void displayConfigAndSystemDisparity() {
        LeiaBacklight plugin = start(false);
        DisplayConfig config = plugin.getDisplayConfig();
        assertEquals(1600, (int) config.mPanelResolution.x);
        assertEquals(4, (int) config.mNumViews.y);
        assertEquals(8, plugin.getSystemDisparityPixels(), 0);
        // The percent value is the pixel disparity over 640: 8 / 640 = 0.0125.
        assertEquals(8f / 640, plugin.getSystemDisparityPercent(), 0);
    }

    @Test
    public void xyCalibrationReadsBack() {
        LeiaBacklight plugin = start(false);
        plugin.setXYCalibration(0, 3, -2);
        assertArrayEquals(new int[] {0, 3, -2}, plugin.getXYCalibration());
    }

    @Test
    public void screenBrightnessReadsBack() {
        LeiaBacklight plugin = start(false);
        plugin.setBrightnessLevel(180);
        assertEquals(180, plugin.getBrightnessLevel());
    }

    @Test
    public void backlightTransitionReachesThePlatform() {
        start(false).setBacklightTransition(0.25f, 0.75f);
        assertTrue(TestDevice.logs("LightsStandIn").contains("setBacklightTransition 0.25 0.75"));
    }

    @Test
    public void lifecycleReachesTheDisplayManager() {
        LeiaBacklight plugin = start(true);
        windowFocus(false);
        assertEquals(2, plugin.getBacklightMode());
        windowFocus(true);
        assertEquals(3, plugin.getBacklightMode());

        // focus lost in the background is applied by the next pause, regained by the next resume
        TestDevice.setForeground(false);
        windowFocus(false);
        TestDevice.setForeground(true);
        controller.pause();
        assertEquals(2, plugin.getBacklightMode());
        TestDevice.setForeground(false);
        windowFocus(true);
        TestDevice.setForeground(true);
        controller.resume();
        assertEquals(3, plugin.getBacklightMode());

        controller.pause().stop().destroy();
        assertEquals(2, plugin.getBacklightMode());
        assertTrue(shadowOf(controller.get().getApplication()).getRegisteredReceivers().isEmpty());
        plugin.setBacklightMode(3);
        // Six messages: 3D at start, 2D and 3D from the two focus changes, 2D at pause, 3D at
        // resume, 2D at destroy; the setBacklightMode(3) after destroy adds none.
        assertEquals(Arrays.asList(MODE_3D, MODE_2D, MODE_3D, MODE_2D, MODE_3D, MODE_2D),
                TestDevice.logs("Unity"));
    }

    @Test
    public void withoutAPlatformThePluginRunsOnItsDefaults() {
        // Platform 2 replaces the 7 from setUp before start builds the manager.
        System.setProperty(TestDevice.PLATFORM, "2");
        LeiaBacklight plugin = start(true);
        assertTrue(plugin.isAdded());
        assertEquals(2, plugin.getBacklightMode());
        assertArrayEquals(new float[] {1, 0}, plugin.getRatio(), 0);
        assertEquals(0, plugin.getSystemDisparityPixels(), 0);
        windowFocus(false);
        controller.pause().resume().pause().stop().destroy();
        assertEquals(Collections.emptyList(), TestDevice.logs("Unity"));
    }
}
