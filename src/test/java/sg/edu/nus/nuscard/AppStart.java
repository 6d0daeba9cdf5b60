package sg.edu.nus.nuscard;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sg.edu.nus.nuscard.activity.SplashActivity;

/**
 * The start (see README): launches the app from its launcher activity under Robolectric and prints
 * what is then on screen. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        System.out.println("Activity: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : " (resumed)"));
        for (String text : AppDriver.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
