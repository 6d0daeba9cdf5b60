/*
 * Drives the dining page: a dining code opens DiningSystemActivity, the plus and minus buttons set
 * the portion, and Submit sends the request and shows either a coupon with a countdown or an error
 * page. Each test gets a card server freshly started from the seed file, so meal credits used in
 * one test do not carry over into the next, and the shared server's URL is restored afterwards.
 * Tests that need a signed-in student save a session and open the card page before they submit.
 */
package sg.edu.nus.nuscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.edu.nus.nuscard.activity.DiningSystemActivity;
import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.model.ScanResult;
import sg.edu.nus.nuscard.storage.ScanResultStore;
import stub.CardServer;

/** Dining code -> portion -> Submit -> coupon page (saved to scan results) or error page. */
@RunWith(RobolectricTestRunner.class)
public class DiningTest {

    private CardServer server; // fresh meal credits for each test

    @Before
    public void freshServer() throws Exception {
        AppDriver.server(); // started first, so that it does not take the setting back
        // Port 0 picks a free port, and the property is set before any request, so every request
        // in the test reaches this server.
        server = CardServer.start(0, Paths.get("stubs/server/seed.json"));
        System.setProperty("nuscard.server", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.setProperty("nuscard.server", AppDriver.server().baseUrl());
    }

    /** Signs the student in with the app's own calls, then opens the card page so the card is stored. */
    private void signInStudent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The session is saved with the app's own call, so startApp opens the card page directly.
        AuthManager.saveSession(app, AppDriver.login("e0123456", "student-pass", "NUSSTU"));
        Activity card = AppDriver.startApp();
        // Waiting for the student's name holds the test until the card fetch has answered.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(card).contains("LIM MEI LING"));
    }

    private static Activity open(String contents) throws Exception {
        return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), DiningSystemActivity.class)
                .putExtra("contents", contents).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** Opens the dining page as the card page's scanner does, presses + as often as given, then Submit. */
    private Activity submit(String contents, int plus) throws Exception {
        Activity a = open(contents);
        // The portion starts at 1 and each press adds one, so plus = 1 submits 2 portions.
        for (int i = 0; i < plus; i++) a.findViewById(R.id.btnAdd).performClick();
        a.findViewById(R.id.btnSubmit).performClick();
        // The progress view hides once the answer has been handled; the extra idle runs any UI
        // updates posted after that.
        AppDriver.waitFor(() -> !a.findViewById(R.id.progress).isShown());
        AppDriver.idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void submitShowsACouponThatCountsDownAndIsSaved() throws Exception {
        signInStudent();
        Activity a = submit("DINING_SYSTEM;PGP;1", 1);
        assertEquals("PGP Residences", text(a, R.id.tvHall));
        assertEquals("Asian", text(a, R.id.tvStall));
        assertEquals("Enjoy your meal.", text(a, R.id.tvMsg));
        assertEquals("2", text(a, R.id.tvPortion));
        assertNotNull(a.findViewById(R.id.shape1).getBackground());
        // After 10 s the counter may read in the forties or fifties, so the pattern accepts
        // either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(text(a, R.id.tvCounter).matches("[45]\\ds"));
        // After 70 s in total the coupon has expired: the counter reads Expired! and the coupon
        // shape is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Expired!", text(a, R.id.tvCounter));
        assertFalse(a.findViewById(R.id.shape1).isShown());

        List<ScanResult> saved = new ScanResultStore(a).loadCurrentUserResults();
        // The saved result's holder equals the coupon id shown on the page, and the single submit
        // saves exactly one result.
        assertEquals(text(a, R.id.tvCouponId), saved.get(0).getDetails().getHolder());
        assertEquals(1, saved.size());
    }

    @Test
    public void sendThatThrowsLetsTheUserGoBack() throws Exception {
        signInStudent();
        // Clearing these preferences after sign-in removes the stored session, so sending fails
        // inside the app instead of reaching the server.
        RuntimeEnvironment.getApplication().getSharedPreferences("NCARD_SHARED_PREFENCE", 0).edit().clear().commit(); // the session's key is gone
        Activity a = open("DINING_SYSTEM;PGP;1");
        a.findViewById(R.id.btnSubmit).performClick();
        // A single idle is enough because the failure is expected without any server answer; Back
        // must then be shown and the progress view hidden.
        AppDriver.idle();
        assertTrue(a.findViewById(R.id.btnBack).isShown());
        assertFalse(a.findViewById(R.id.progress).isShown());
    }

    @Test
    public void portionStaysWithinOneToThree() throws Exception {
        // No sign-in is needed here, since the portion buttons only change the page.
        Activity a = open("DINING_SYSTEM;PGP;1");
        assertEquals("1", text(a, R.id.tvPortion));
        // Trace: 1, minus keeps it at 1, three presses of plus stop at 3, and minus gives 2.
        a.findViewById(R.id.btnMinus).performClick();
        assertEquals("1", text(a, R.id.tvPortion));
        for (int i = 0; i < 3; i++) a.findViewById(R.id.btnAdd).performClick();
        assertEquals("3", text(a, R.id.tvPortion));
        a.findViewById(R.id.btnMinus).performClick();
        assertEquals("2", text(a, R.id.tvPortion));
    }

    @Test
    public void fewerCreditsThanAskedShowsThePartialGrantInRed() throws Exception {
        signInStudent();
        // Two presses ask for 3 portions, which uses 3 of the 4 credits; the same request again
        // can only be granted 1.
        submit("DINING_SYSTEM;RVRC;A", 2); // 3 of the 4 credits
        Activity a = submit("DINING_SYSTEM;RVRC;A", 2);
        assertEquals("1", text(a, R.id.tvPortion));
        // A partial grant shows the granted count as the portion and explains the shortfall in
        // red.
        assertTrue(text(a, R.id.tvMsg).startsWith("Only 1 of 3 portions granted"));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.tvMsg)).getCurrentTextColor());
    }

    @Test
    public void refusedCodeLeavesThePortionPage() throws Exception {
        signInStudent();
        // Stall 9 at PGP is refused by the server; the page keeps Submit and Back, and nothing is
        // saved.
        Activity a = submit("DINING_SYSTEM;PGP;9", 0);
        assertTrue(a.findViewById(R.id.btnSubmit).isShown());
        assertTrue(a.findViewById(R.id.btnBack).isShown());
        assertTrue(new ScanResultStore(a).loadCurrentUserResults().isEmpty());
    }

    @Test
    public void signedOutUserGetsTheErrorPageWithMessageAndCode() throws Exception {
        // Without a sign-in the server answers with a session-expired message and code 10007,
        // shown on the error page.
        Activity a = submit("DINING_SYSTEM;PGP;1", 0);
        assertTrue(AppDriver.visibleTexts(a).contains("Coupon not issued"));
        assertTrue(text(a, R.id.tvMsg).startsWith("Your session has expired"));
        assertEquals("10007", text(a, R.id.tvCode));
        // The error page shows the hall as scanned, PGP, while a coupon shows the hall's full
        // name.
        assertEquals("PGP", text(a, R.id.tvHall)); // the scanned hall and stall
    }
}
