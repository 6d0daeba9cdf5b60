/*
 * Tests each sign-in path against the server that AppDriver.server() runs. The paths are the
 * alumni form inside the app, the staff browser flow, and a link carrying an etoken as another app
 * would open it. In the browser flow the test posts the login form itself and follows the 302
 * Location into TokenActivity. open launches TokenActivity with a VIEW intent; if it has not moved
 * on yet, open waits for the activity it starts and launches that, so each test checks the page
 * the app ends on.
 */
package sg.edu.nus.nuscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sg.edu.nus.nuscard.activity.NUSCardActivity;
import sg.edu.nus.nuscard.activity.TokenActivity;

/** Alumni sign-in, staff / student sign-in through the browser, sign-in from another app. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** A POST to the server stand-in, as the browser's form or another app would send it. */
    private static HttpURLConnection post(String path, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
        // Redirects are not followed, so the caller can read the 302 status and its Location
        // header.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Every request carries the API's Basic credentials, encoded as UTF-8 and then Base64.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString("YOUR_API_USER:YOUR_API_PASSWORD".getBytes(StandardCharsets.UTF_8)));
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    private static JSONObject api(String op, JSONObject body) throws Exception {
        HttpURLConnection c = post("/vcards-api/vcards/" + op, "application/json", body.toString());
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The answer's data field holds JSON as a string, so it is parsed a second time.
        return new JSONObject(new JSONObject(answer).getString("data"));
    }

    /** The system's VIEW intent for an address in the app's scheme: it opens TokenActivity. */
    private static Intent link(String address) {
        // setClass makes the intent explicit, so Robolectric starts TokenActivity without
        // resolving the app's scheme.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(address)).setClass(RuntimeEnvironment.getApplication(), TokenActivity.class);
    }

    /** Opens the app at the given address and follows it to the activity it ends on. */
    private static Activity open(String address) throws Exception {
        Activity token = AppDriver.launch(link(address));
        if (!(token instanceof TokenActivity)) {
            // When launch returns another activity, TokenActivity already moved on, so there is
            // nothing left to follow.
            return token; // the answer came in time for launch to follow it
        }
        // Polls until TokenActivity has started its next activity, then launches that intent in
        // its place.
        AppDriver.waitFor(() -> shadowOf(token).peekNextStartedActivity() != null);
        return AppDriver.launch(shadowOf(token).getNextStartedActivity());
    }

    @Test
    public void alumniSignInShowsTheAlumniCard() throws Exception {
        Activity activity = AppDriver.signInAsAlumnus("alumni-pass");
        // The card is filled in after the server answers, so the test waits for the holder's name
        // to show.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("WONG KAI MING"));
        // Alumni card ids are shown unmasked.
        assertTrue(AppDriver.visibleTexts(activity).contains("AL0000123"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity activity = AppDriver.signInAsAlumnus("wrong");
        // The toast appears only once the server's refusal arrives.
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user id or password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() throws Exception {
        Activity activity = AppDriver.startApp();
        activity.findViewById(R.id.btnAlumniProfile).performClick();
        AppDriver.idle();
        activity.findViewById(R.id.login_button).performClick();
        AppDriver.idle();
        // Both fields carry the required error, and the progress view stays hidden.
        assertEquals("This field is required", ((EditText) activity.findViewById(R.id.userIdText)).getError());
        assertEquals("This field is required", ((EditText) activity.findViewById(R.id.passwordText)).getError());
        assertFalse(activity.findViewById(R.id.login_progress).isShown());
    }

    @Test
    public void staffSignInThroughTheBrowserShowsTheStaffCard() throws Exception {
        Activity profiles = AppDriver.startApp();
        profiles.findViewById(R.id.btnStaffProfile).performClick();
        // The staff button opens the authorize page in the browser. Removing the query leaves only
        // the page address to compare.
        Uri page = shadowOf(profiles).getNextStartedActivity().getData();
        assertEquals("https://login.example/adfs/oauth2/authorize", page.buildUpon().clearQuery().toString());
        // The credentials are posted to the same page with its original query, as the browser form
        // would send them. The 302 Location is the link that open follows.
        HttpURLConnection form = post("/adfs/oauth2/authorize?" + page.getEncodedQuery(),
                "application/x-www-form-urlencoded", "username=e0000001&password=staff-pass");
        assertEquals(302, form.getResponseCode());
        Activity activity = open(form.getHeaderField("Location"));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("TAN AH KOW"));
        // Staff ids keep only the last 4 characters behind "**".
        assertTrue(AppDriver.visibleTexts(activity).contains("**4567"));
        ImageView photo = activity.findViewById(R.id.imgPhoto);
        // The photo from the server must have been decoded into a bitmap 2 px wide.
        assertEquals(2, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void refusedETokenOpensTheProfilePage() throws Exception {
        // The install setup and the running server are both in place before the link is opened. An
        // etoken the server does not know ends on NUSCardActivity with the profile choices shown.
        AppDriver.installFromPlayStore();
        AppDriver.server();
        Activity activity = open("sg.edu.nus.nuscard://usso?etoken=unknown");
        assertTrue(activity instanceof NUSCardActivity);
        assertTrue(AppDriver.visibleTexts(activity).contains("Alumni"));
    }

    @Test
    public void signInFromAnotherAppShowsTheCard() throws Exception {
        // Signs in as a student through the API, then sends process-code with the session token
        // and scanned page. The URL it returns carries the etoken that is passed to the app's
        // link.
        JSONObject session = api("login", new JSONObject().put("userid", "e0123456").put("passwd", "student-pass").put("domain", "NUSSTU"));
        String url = api("process-code", new JSONObject().put("userid", "e0123456").put("token", session.getString("token"))
                .put("scan_data", "https://events.example/page")).getString("url");
        AppDriver.installFromPlayStore();
        Activity activity = open("sg.edu.nus.nuscard://usso?etoken=" + Uri.parse(url).getQueryParameter("etoken"));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("LIM MEI LING"));
        // Student ids keep the last 5 characters behind "****".
        assertTrue(AppDriver.visibleTexts(activity).contains("****3456X"));
    }
}
