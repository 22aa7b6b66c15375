/*
 * Checks, for lights platforms 3 to 7, which adapter LeiaSDK.getDisplayManager returns and how it
 * maps mode changes, the display config, calibration writes, backlight ratios and colour profiles
 * onto that platform's lights library. From platform 4 the library starts with no sharpening
 * pairs, no ratios and a disparity of -1, so several assertions check the defaults the adapter is
 * expected to supply in their place.
 */
package com.selvaria.android.lights;

import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_2D;
import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_3D;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.selvaria.android.lights.config.ClockwiseOrientation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeiaSDKTest {

    @After
    public void clearPlatform() {
        System.clearProperty(TestDevice.PLATFORM);
    }

    @Test
    public void findsTheAdapterOfTheNewestPlatformLibrary() {
        // The list is indexed by platform - 3, so platform 3 maps to V3Impl and platform 7 to
        // V7Impl.
        List<Class<?>> adapters = Arrays.asList(LeiaDisplayManagerV3Impl.class,
                LeiaDisplayManagerV4Impl.class, LeiaDisplayManagerV5Impl.class,
                LeiaDisplayManagerV6Impl.class, LeiaDisplayManagerV7Impl.class);
        for (int platform = 3; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            assertEquals(adapters.get(platform - 3), manager.getClass());
            // The libraries report their version as the platform number plus ".0".
            assertEquals(platform + ".0", manager.getPlatformVersion());
        }
        // At platform 2 every lights library constructor throws NoClassDefFoundError, and no
        // manager is expected.
        assertNull(TestDevice.manager(2));
    }

    @Test
    public void backlightModeChangesReachTheListeners() {
        for (int platform = 3; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            TestDevice.Recorder recorder = new TestDevice.Recorder();
            manager.registerBacklightEventListener(recorder);
            manager.requestBacklightMode(MODE_3D);
            assertEquals(MODE_3D, manager.getBacklightMode());
            manager.setBacklightMode(MODE_2D);
            assertEquals(MODE_2D, manager.getBacklightMode());
            // Exactly one notification is expected per change, in order.
            assertEquals("platform " + platform, Arrays.asList(MODE_3D, MODE_2D), recorder.modes);
        }
    }

    @Test
    public void listenersOfV3AndV4HearOnlyRealChanges() {
        for (int platform = 3; platform <= 4; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            TestDevice.Recorder recorder = new TestDevice.Recorder();
            manager.registerBacklightEventListener(recorder);
            // The library starts in MODE_2D, so this request and the repeated MODE_3D one are no
            // change and must not notify.
            manager.requestBacklightMode(MODE_2D);
            manager.requestBacklightMode(MODE_3D);
            manager.requestBacklightMode(MODE_3D);
            manager.deregisterBacklightEventListener(recorder);
            manager.requestBacklightMode(MODE_2D);
            assertEquals(Collections.singletonList(MODE_3D), recorder.modes);
        }
    }

    @Test
    public void displayConfigReadsThePanelInPortrait() {
        for (int platform = 3; platform <= 7; platform++) {
            DisplayConfig config = TestDevice.manager(platform).getDisplayConfig();
            // The library reports 2560x1600 with 4x1 views, and the config holds both the other
            // way round, in portrait.
            assertEquals(1600, (int) config.mPanelResolution.x);
            assertEquals(2560, (int) config.mPanelResolution.y);
            assertEquals(1, (int) config.mNumViews.x);
            assertEquals(4, (int) config.mNumViews.y);
            // 2560 rows across 4 views down gives 640.
            assertEquals(640, (int) config.getViewResolution().y);
            assertEquals(0.09045f, config.mDotPitchInMm.x, 0);
            // Platform 3 resets its disparity to 8. From platform 4 the library reports -1, and 8
            // is expected here as well.
            assertEquals(8, config.getSystemDisparity());
        }
    }

    @Test
    public void displayConfigFillsGapsAndReplacesTheKnownBadPair() {
        for (int platform = 4; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            DisplayConfig config = manager.getDisplayConfig();
            // From platform 4 the library has no pairs after reset. These values equal the
            // portrait and landscape pairs that platform 3 sets at reset.
            assertEquals(Arrays.asList(0.09f, 0.035f), config.mViewSharpeningCoefficients.x);
            assertEquals(Arrays.asList(0.08f, 0.03f), config.mViewSharpeningCoefficients.y);

            manager.setViewSharpeningCoefficients(0.1f, 0.2f, 0.002f, 0.003f);
            config = manager.getDisplayConfig();
            assertEquals(Arrays.asList(0.1f, 0.2f), config.mViewSharpeningCoefficients.x);
            // The pair 0.002, 0.003 is expected to read back as the default pair, while 0.3, 0.4
            // in the calibration test reads back as written.
            assertEquals(Arrays.asList(0.08f, 0.03f), config.mViewSharpeningCoefficients.y);
            // Only platform 7 has per-rotation interlacing configs.
            assertEquals(platform == 7, config.mInterlacingConfigs != null);
        }
        DisplayConfig config = TestDevice.manager(7).getDisplayConfig();
        assertEquals(4, config.mInterlacingConfigs.size());
        // For a quarter turn (ordinal 1), the V7 library gives views.y = 1 across, views.x = 4
        // down and 1 * 90 degrees.
        assertArrayEquals(new float[] {1, 4, 90},
                config.mInterlacingConfigs.get(ClockwiseOrientation.CLOCKWISE_90), 0);
    }

    @Test
    public void calibrationWritesReadBackUntilDefaultsAreRestored() {
        for (int platform = 3; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            manager.setAlignmentOffset(3.7f, -2);
            manager.setViewSharpeningCoefficients(0.1f, 0.2f, 0.3f, 0.4f);
            manager.setSystemDisparity(12);
            manager.setBrightnessLevel(99);
            manager.setBacklightTransition(0.25f, 0.75f);

            DisplayConfig config = manager.getDisplayConfig();
            // The library keeps offsets as int, and 3.7 is expected back as 3, so the fraction is
            // dropped, not rounded.
            assertEquals(3, config.mAlignmentOffset.x, 0);
            assertEquals(-2, config.mAlignmentOffset.y, 0);
            assertEquals(Arrays.asList(0.1f, 0.2f), config.mViewSharpeningCoefficients.x);
            assertEquals(Arrays.asList(0.3f, 0.4f), config.mViewSharpeningCoefficients.y);
            assertEquals(12, config.getSystemDisparity());
            // Both library versions write brightness straight to the system setting.
            assertEquals(99, Settings.System.getInt(TestDevice.context().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0));
            // The platform-3 library has no setBacklightTransition, so there the call is expected
            // to leave no log line.
            assertEquals(platform > 3,
                    TestDevice.logs(StandInDevice.TAG).contains("setBacklightTransition 0.25 0.75"));

            manager.restoreDefaults();
            config = manager.getDisplayConfig();
            assertEquals(0, config.mAlignmentOffset.x, 0);
            // From platform 4 the reset disparity of -1 is expected to read as 8, as on the first
            // read.
            assertEquals(8, config.getSystemDisparity());
        }
    }

    @Test
    public void writesFromTheBackgroundAreDropped() {
        for (int platform = 4; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            // With the process cached, every write below is expected to have no effect. The
            // foreground is restored before the reads.
            TestDevice.setForeground(false);
            manager.setAlignmentOffset(3, 3);
            manager.setViewSharpeningCoefficients(0.1f, 0.2f, 0.3f, 0.4f);
            manager.setSystemDisparity(12);
            manager.setBacklightRatios(MODE_2D, 0.5f, 0.5f);
            manager.requestBacklightMode(MODE_3D);
            TestDevice.setForeground(true);

            DisplayConfig config = manager.getDisplayConfig();
            assertEquals(0, config.mAlignmentOffset.x, 0);
            assertEquals(Arrays.asList(0.09f, 0.035f), config.mViewSharpeningCoefficients.x);
            assertEquals(8, config.getSystemDisparity());
            assertArrayEquals(new float[] {1, 0.1f}, manager.getBacklightRatios(MODE_2D), 0);
            assertEquals(MODE_2D, manager.getBacklightMode());
        }
    }

    @Test
    public void backlightRatiosReadBackWithDefaultsWhereThePlatformHasNone() {
        for (int platform = 3; platform <= 7; platform++) {
            LeiaDisplayManager manager = TestDevice.manager(platform);
            // From platform 4 the library holds no ratios after reset, so these defaults equal the
            // ones platform 3 sets at reset.
            assertArrayEquals(new float[] {1, 0.1f}, manager.getBacklightRatios(MODE_2D), 0);
            assertArrayEquals(new float[] {0, 1}, manager.getBacklightRatios(MODE_3D), 0);
            manager.setBacklightRatios(MODE_3D, 0.2f, 0.8f);
            assertArrayEquals(new float[] {0.2f, 0.8f}, manager.getBacklightRatios(MODE_3D), 0);
            assertArrayEquals(new float[] {1, 0.1f}, manager.getBacklightRatios(MODE_2D), 0);
        }
    }

    @Test
    public void colorProfileReachesThePlatformOrTheSystemSettings() {
        for (int platform = 3; platform <= 7; platform++) {
            TestDevice.manager(platform).setColorProfile(MODE_3D, LeiaDisplayManager.ColorProfile.WARM,
                    TestDevice.context());
            // From platform 5 the library takes colour profiles and logs them. Below that, the
            // profile is expected in the system setting color_profile_mode_3d, with WARM stored as
            // 1.
            if (platform >= 5) {
                assertTrue(TestDevice.logs(StandInDevice.TAG).contains("setColorProfile MODE_3D WARM"));
            } else {
                assertEquals(1, Settings.System.getInt(TestDevice.context().getContentResolver(),
                        "color_profile_mode_3d", -1));
            }
        }
    }
}
