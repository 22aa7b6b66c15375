/*
 * Plays the host's part for the plug-in: it builds a Robolectric activity with a focused view,
 * hands it to UnityPlayer, starts LeiaBacklight and runs the main looper, then makes game-style
 * calls and prints what each reads back. Messages the plug-in sent to the game object are read
 * from the log under the tag Unity and printed last.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.leia.LeiaBacklight;
import android.os.Looper;
import android.view.View;

import com.selvaria.android.lights.DisplayConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The plug-in in its host: does Unity's part (an activity whose view has focus, then
 * LeiaBacklight.start) and a few of the calls a game makes, on the stand-in device.
 * Run: mvn -q test -Dtest=UnityHostExample [-Dlights.platform=N]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // The view gets focus and the activity is published before start, the host order the class
        // comment describes.
        shadowOf(activity).setCurrentFocus(view);
        UnityPlayer.currentActivity = activity;

        LeiaBacklight.start("LeiaDisplay", true);
        // Idling the main looper runs whatever start queued there, before LeiaBacklight.instance
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        LeiaBacklight plugin = LeiaBacklight.instance;

        System.out.println("backlight mode: " + plugin.getBacklightMode());
        // Code 2 names the 2D mode in these calls, as the test's reads show; getRatio then prints
        // these 2D ratios.
        plugin.setBacklightSettings(2, 0.9f, 0.2f);
        System.out.println("2D backlight ratios: " + Arrays.toString(plugin.getRatio()));
        DisplayConfig config = plugin.getDisplayConfig();
        if (config != null) {
            System.out.println("panel " + config.mPanelResolution + ", views " + config.mNumViews
                    + ", one view " + config.getViewResolution() + ", dot pitch " + config.mDotPitchInMm);
        }
        System.out.println("system disparity: " + plugin.getSystemDisparityPixels() + " px, "
                + plugin.getSystemDisparityPercent() + " of the view height");
        // The three integers given here are the ones getXYCalibration returns.
        plugin.setXYCalibration(0, 3, -2);
        System.out.println("XY calibration: " + Arrays.toString(plugin.getXYCalibration()));
        plugin.setBrightnessLevel(180);
        System.out.println("brightness: " + plugin.getBrightnessLevel());
        plugin.setBacklightMode(2);
        System.out.println("backlight mode: " + plugin.getBacklightMode());

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("game object received " + item.msg);
        }
    }
}
