/*
 * Drives the More page under Robolectric through AppDriver. Each test calls openMore, which signs
 * in as the alumnus, dismisses the latest dialog left after the card is shown, and taps the More
 * tab. The tests then click through help, settings, logout or the back key. They check what is
 * shown, which intent was started and whether AuthManager still reports a session.
 */
package sg.edu.nus.nuscard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.webkit.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import sg.edu.nus.nuscard.api.AuthManager;

/** The More page (version, help, settings, logout); back through pages, then leave. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /** Signs in as the alumnus and opens More from the bottom bar. */
    private Activity openMore() throws Exception {
        Activity activity = AppDriver.showAlumniCard();
        // The latest dialog is closed first so that clicks reach the activity's bottom bar.
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.click(activity, R.id.action_nuscard_more);
        return activity;
    }

    @Test
    public void moreShowsTheVersionTheHelpPageWithMailLinksAndTheSettings() throws Exception {
        Activity activity = openMore();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());

        AppDriver.click(activity, R.id.btnHelp);
        WebView help = activity.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/help/nuscard_help.html", shadowOf(help).getLastLoadedUrl());
        // The request is a dynamic proxy whose handler answers every method with the mailto Uri,
        // so getUrl gives the link. Any method with another return type would fail with a
        // ClassCastException, so only getUrl-style calls are relied on.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse("mailto:nuscard@example.com"));
        // True means the WebView client handled the link itself instead of loading it. The intent
        // it started is then taken as the next started activity.
        assertTrue(shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, link));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:nuscard@example.com", mail.getDataString());

        AppDriver.click(activity, R.id.btnBack);
        AppDriver.click(activity, R.id.btnSettings);
        assertTrue(AppDriver.visibleTexts(activity).contains("Sign in with fingerprint"));
    }

    @Test
    public void logoutShowsTheLoginIdThenClearsTheSessionButBackKeepsIt() throws Exception {
        Activity activity = openMore();
        AppDriver.click(activity, R.id.btnLogout);
        // Backing out of the logout page before confirming must leave the saved session in place.
        AppDriver.click(activity, R.id.btnBack); // changed one's mind
        assertTrue(AuthManager.isLoggedIn(activity));
        AppDriver.click(activity, R.id.btnLogout);
        assertEquals("alum001", ((TextView) activity.findViewById(R.id.txtCurrentLoginId)).getText().toString());
        AppDriver.click(activity, R.id.btnConfirmLogout);
        assertFalse(AuthManager.isLoggedIn(activity));
        // After confirming, the app returns to the profile page, which is recognised here by the
        // alumni profile button being visible.
        assertTrue(activity.findViewById(R.id.btnAlumniProfile).isShown()); // the profile page
    }

    @Test
    public void backStepsBackThroughPagesThenAsksBeforeLeaving() throws Exception {
        Activity activity = openMore();
        AppDriver.click(activity, R.id.btnHelp);
        activity.onBackPressed();
        // Idling runs the work queued by the back press before the More page is checked.
        AppDriver.idle();
        assertTrue(activity.findViewById(R.id.tvVersion).isShown()); // More again

        activity.onBackPressed();
        // On More, back no longer steps to an earlier page but shows an AlertDialog. Its negative
        // button keeps the app open and its positive button finishes it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        // Both must be false: the dialog has closed and the activity is not finishing.
        assertFalse(ask.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(activity.isFinishing());
    }
}
