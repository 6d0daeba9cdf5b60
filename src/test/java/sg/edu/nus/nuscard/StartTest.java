/*
 * Checks where the app lands at start. startApp reaches NUSCardActivity on the profile page, page
 * argument 0, with the three profile choices. Launching SplashActivity directly, without startApp,
 * ends on a finishing NUSCardActivity with a reinstall toast. A session saved before start opens
 * page 1, where the card's name appears.
 */
package sg.edu.nus.nuscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sg.edu.nus.nuscard.activity.NUSCardActivity;
import sg.edu.nus.nuscard.activity.SplashActivity;
import sg.edu.nus.nuscard.api.AuthManager;

/** The start, from the launcher to the profile page, or refused; a live session opens the card page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads the "page" argument of the fragment in fragment_container. A missing fragment or
     * missing arguments would throw a NullPointerException here.
     */
    private static int page(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getArguments().getInt("page");
    }

    @Test
    public void installedFromPlayStoreShowsTheProfilePage() throws Exception {
        Activity activity = AppDriver.startApp();
        assertTrue(activity instanceof NUSCardActivity && !activity.isFinishing());
        assertEquals(0, page(activity));
        assertTrue(AppDriver.visibleTexts(activity).containsAll(List.of("Staff", "Student", "Alumni")));
    }

    @Test
    public void notInstalledFromPlayStoreIsRefused() throws Exception {
        // Launched directly rather than through startApp, so the start is refused.
        Activity activity = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(activity instanceof NUSCardActivity && activity.isFinishing());
        assertEquals("Please uninstall this app and reinstall from Google Play Store.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveTokenAtStartOpensTheCardPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server runs before login. Its answer is saved as the session before startApp, so the
        // app starts with a live token.
        AppDriver.server();
        AuthManager.saveSession(app, AppDriver.login("alum001", "alumni-pass", "ALUMNI"));
        Activity activity = AppDriver.startApp();
        assertEquals(1, page(activity));
        // The card's name is shown only after it loads, so the test waits for it.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("WONG KAI MING"));
    }
}
