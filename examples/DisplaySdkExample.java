/*
 * Drives the display library as an app would: it gets a display manager, registers a listener that
 * prints backlight mode and disable-reason changes, prints the platform version and panel
 * configuration, then requests 3D and writes a system disparity, reading both back. What it prints
 * depends on which manager LeiaSDK returns for the platform the device presents.
 */
import com.selvaria.android.lights.BacklightDisableReason;
import com.selvaria.android.lights.BacklightEventListener;
import com.selvaria.android.lights.DisplayConfig;
import com.selvaria.android.lights.LeiaDisplayManager;
import com.selvaria.android.lights.LeiaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;

/**
 * The display library as an app uses it, on the stand-in device.
 * Run: mvn -q test -Dtest=DisplaySdkExample -Dlights.platform=N
 */
@RunWith(RobolectricTestRunner.class)
public class DisplaySdkExample {

    @Test
    public void run() {
        LeiaDisplayManager manager =
                LeiaSDK.getDisplayManager(RuntimeEnvironment.getApplication());
        // getDisplayManager returns null when not even the oldest platform library can be loaded,
        // so the example stops here instead of failing on the first call.
        if (manager == null) {
            System.out.println("no display manager: this device has no platform library");
            return;
        }
        // Registered before the mode request below, so any change that request announces reaches
        // this listener.
        manager.registerBacklightEventListener(new BacklightEventListener() {
            @Override
            public void onBacklightModeChanged(LeiaDisplayManager.BacklightMode backlightMode) {
                System.out.println("backlight mode changed: " + backlightMode);
            }

            @Override
            public void onBacklightDisableReasonChanged(Set<BacklightDisableReason> reasons) {
                System.out.println("3D disabled for: " + reasons);
            }
        });
        System.out.println("platform version: " + manager.getPlatformVersion());

        DisplayConfig config = manager.getDisplayConfig();
        System.out.println("panel resolution " + config.mPanelResolution + ", views " + config.mNumViews);
        System.out.println("alignment offset " + config.mAlignmentOffset + ", dot pitch "
                + config.mDotPitchInMm + ", system disparity " + config.mSystemDisparity);
        System.out.println("view sharpening " + config.mViewSharpeningCoefficients);
        // This map may be null, as on platforms before 7; each entry pairs a clockwise rotation
        // with its float array.
        if (config.mInterlacingConfigs != null) {
            config.mInterlacingConfigs.forEach((rotation, interlacing) ->
                    System.out.println("interlacing " + rotation + ": " + Arrays.toString(interlacing)));
        }

        // The mode is read back and printed rather than assumed, since a request need not switch
        // the backlight.
        manager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
        System.out.println("backlight mode: " + manager.getBacklightMode());

        // getDisplayConfig is called again so the printed value comes from a read made after the
        // write.
        manager.setSystemDisparity(12);
        System.out.println("system disparity after writing 12: "
                + manager.getDisplayConfig().getSystemDisparity());
    }
}
