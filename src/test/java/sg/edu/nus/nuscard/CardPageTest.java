/*
 * Exercises the card page against a card server started for each test on a free port. Tests sign
 * in through AuthManager, open NUSCardActivity with the session as an extra, and idle the main
 * looper until the holder's name shows. They cover the cached card after the server stops, the
 * refresh button, the guide dialog, the launcher, the signed QR code and its 30-second renewal,
 * and scans delivered as a scanner activity result: unknown codes, event codes, submit-mode codes,
 * web addresses and dining codes.
 */
package sg.edu.nus.nuscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.edu.nus.nuscard.activity.DiningSystemActivity;
import sg.edu.nus.nuscard.activity.NUSCardActivity;
import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.storage.ScanResultStore;
import stub.CardServer;

/** The card page (cached or fetched card, refresh, guide, launcher), its QR code, scanning. */
@RunWith(RobolectricTestRunner.class)
public class CardPageTest {

    private CardServer server;

    /** A server of the test's own (the shared one started first), so it can be stopped: the phone offline. */
    @Before
    public void ownServer() throws Exception {
        // AppDriver.server() sets nuscard.server the first time it runs, so it is called before
        // this test's own URL is set; called later, it could overwrite that URL.
        AppDriver.server();
        server = CardServer.start(0, Paths.get("stubs/server/seed.json"));
        System.setProperty("nuscard.server", server.baseUrl());
        // cardPage opens the activity through AppDriver.launch, which, unlike startApp, does not
        // set the installer itself.
        AppDriver.installFromPlayStore();
    }

    @After
    public void sharedServer() throws Exception {
        // Stopping this server and pointing the property back leaves the next test where AppDriver
        // expects it; AppDriver.server() only returns its cached server here.
        server.stop();
        System.setProperty("nuscard.server", AppDriver.server().baseUrl());
    }

    /** Opens the card page with the session, as TokenActivity's callbacks do. */
    private Activity cardPage(JSONObject session) throws Exception {
        // The whole session JSON travels as a string in the access_token extra.
        Activity activity = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), NUSCardActivity.class)
                .putExtra("access_token", session.toString()));
        // The card fetch answers on the main looper, so waitFor keeps idling it until the holder's
        // name appears.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("WONG KAI MING"));
        return activity;
    }

    @Test
    public void cardPageShowsCachedCardRefreshesGuidesAndLaunches() throws Exception {
        // Signing in and opening the card page while the server is up fetches the card first, so
        // startApp later has a stored card to show.
        cardPage(AppDriver.login("alum001", "alumni-pass", "ALUMNI"));
        server.stop(); // offline from here: only the cached card can be shown
        // startApp goes through SplashActivity and follows each started activity to the last one,
        // which here shows the card id with no server running.
        Activity activity = AppDriver.startApp();
        assertTrue(AppDriver.visibleTexts(activity).contains("AL0000123"));
        activity.findViewById(R.id.btnRefreshNUSCard).performClick();
        // A toast is the only sign that the refetch failed; the name still being shown afterwards
        // means the failure leaves the shown card in place.
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the refetch failed
        assertTrue(AppDriver.visibleTexts(activity).contains("WONG KAI MING"));

        activity.findViewById(R.id.btnGuide).performClick();
        // ShadowDialog.getLatestDialog returns the most recently shown dialog, which the guide
        // button has just opened.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.btnClose).performClick();
        assertFalse(guide.isShowing());

        activity.findViewById(R.id.btnLauncher).performClick();
        // The launcher both shows a toast and starts a market URI for the given package id; the
        // intent is read from the activity's started-activity queue.
        assertEquals("More Functions for Alumni Card!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=nus.ais.mobile.android.shuttlebus",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void alumniCardWithoutCardIdShowsTheUserId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The session is saved directly and the stored card has a userid but no card id field, so
        // startApp shows this cached card without fetching one.
        AuthManager.saveSession(app, AppDriver.login("alum001", "alumni-pass", "ALUMNI"));
        CardManager.storeCard(app, new JSONObject().put("userid", "alum001").put("domain", "ALUMNI").put("name", "WONG KAI MING"));
        Activity activity = AppDriver.startApp(); // the cached card
        // containsAll over a set checks that both the name and the user id are shown, in any
        // order.
        assertTrue(AppDriver.visibleTexts(activity).containsAll(Set.of("WONG KAI MING", "alum001")));
    }

    @Test
    public void codeAndScanNeedCardData() throws Exception {
        // Signing in while online and then stopping the server leaves a valid session but no card,
        // since the card page's fetch will fail.
        JSONObject session = AppDriver.login("alum001", "alumni-pass", "ALUMNI");
        server.stop();
        Activity activity = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), NUSCardActivity.class)
                .putExtra("access_token", session.toString()));
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // no card could be fetched
        // Both buttons are checked the same way; resetting the toasts before each click ensures
        // the assertion sees only that button's message.
        for (int button : new int[] {R.id.btnNUSCardGenCode, R.id.btnScanCode}) {
            ShadowToast.reset();
            activity.findViewById(button).performClick();
            assertEquals(activity.getString(R.string.msg_no_card_data), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cardCodeIsSignedAndRenewedEvery30Seconds() throws Exception {
        // Fixing ANDROID_ID makes the suffix of the code's third field predictable: assertSigned
        // expects its last four characters.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        JSONObject session = AppDriver.login("alum001", "alumni-pass", "ALUMNI");
        Activity activity = cardPage(session);
        // Generating the code puts a bitmap into imgCode and starts the countdown shown in
        // tvCounter.
        activity.findViewById(R.id.btnNUSCardGenCode).performClick();
        ImageView code = activity.findViewById(R.id.imgCode);
        TextView counter = activity.findViewById(R.id.tvCounter);
        assertSigned(code, session.getString("signing_key"));

        // idleFor advances the paused main-looper clock by 10 s and runs the timer ticks due in
        // that time, so a count starting at 31 reads 31 - 10 = 21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("21s", counter.getText().toString()); // a 31 s timer: the paused clock first shows 31s
        Drawable first = code.getDrawable();
        // 21 more seconds make 31 in total, so the timer finishes and starts again: a new drawable
        // is set and the counter is back at 31s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNotSame(first, code.getDrawable());
        assertEquals("31s", counter.getText().toString());
        assertSigned(code, session.getString("signing_key"));
    }

    /** CARDID;ts;sig + last 4 of the android id;domain, sig = first 10 hex of sha256("CARDID;ts" + key). */
    private static void assertSigned(ImageView code, String key) throws Exception {
        // The bitmap's pixels are copied into an int array because RGBLuminanceSource takes packed
        // colour values; HybridBinarizer then converts them to black and white for
        // MultiFormatReader.
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Splitting the decoded text on ";" gives four fields: card id, timestamp, signature with
        // device suffix, and domain.
        String[] qr = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText().split(";");
        // The hashed text is the first two fields joined by ";" with the signing key appended
        // directly, with no separator.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((qr[0] + ";" + qr[1] + key).getBytes(StandardCharsets.UTF_8));
        assertEquals("ALUM001", qr[0]);
        // The timestamp is in seconds and may differ from the current time by up to 60 s.
        assertEquals(System.currentTimeMillis() / 1000.0, Long.parseLong(qr[1]), 60);
        // %064x pads the hash to 64 hex digits so leading zero bytes still count; the first 10
        // digits followed by the last four of ANDROID_ID must equal the third field.
        assertEquals(String.format("%064x", new BigInteger(1, hash)).substring(0, 10) + "549c", qr[2]);
        assertEquals("ALUMNI", qr[3]);
    }

    /** Scans from the card page; the first scan asks for the camera, which the user allows. */
    private static void scan(Activity activity, String contents) {
        // The permission is checked before the click, because once granted in a test it stays
        // granted and later scans go straight to the scanner.
        boolean ask = activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        activity.findViewById(R.id.btnScanCode).performClick();
        if (ask) {
            // The shadow application grants the camera, then the result is delivered with the same
            // request code and permissions, as the system would after the user allows.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        // Clearing the started activities removes the scanner intent, so getNextStartedActivity
        // later returns only what the scan result starts.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        // RESULT_OK with the text under the scanner's result extra is the answer the card page
        // reads as the scanned contents.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    @Test
    public void eventCodeShowsResultAndIsSaved() throws Exception {
        Activity activity = cardPage(AppDriver.login("alum001", "alumni-pass", "ALUMNI"));
        scan(activity, "NO-SUCH-CODE");
        // An unknown code gets only a toast, which arrives once the server has answered.
        AppDriver.waitFor(() -> "This code is not recognised.".equals(ShadowToast.getTextOfLatestToast()));

        scan(activity, "EVT-TALK-01");
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("Career Talk"));
        assertTrue(AppDriver.visibleTexts(activity).containsAll(Set.of("Level 2 Auditorium, 2pm", "Your attendance is recorded.")));
        // The result is saved under the current user; index 0 is the only entry in this test.
        assertEquals("Career Talk", new ScanResultStore(activity).loadCurrentUserResults().get(0).getName());
        // The server records the alumnus as attending, without any further press.
        assertEquals(Set.of("alum001"), server.attendance("EVT-TALK-01"));
    }

    @Test
    public void submitModeCodeIsRecordedOnSubmit() throws Exception {
        Activity activity = cardPage(AppDriver.login("alum001", "alumni-pass", "ALUMNI"));
        scan(activity, "EVT-WSHOP-02");
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("Press Submit to confirm."));
        // In submit mode nothing is recorded by the scan alone; attendance is only recorded once
        // Submit is pressed.
        assertTrue(server.attendance("EVT-WSHOP-02").isEmpty());
        activity.findViewById(R.id.btnSubmit).performClick();
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("Thank you, your registration is recorded."));
        assertEquals(Set.of("alum001"), server.attendance("EVT-WSHOP-02"));
    }

    @Test
    public void webAddressOpensWithEtokenAndDiningCodeOpensDining() throws Exception {
        Activity activity = cardPage(AppDriver.login("alum001", "alumni-pass", "ALUMNI"));
        scan(activity, "https://events.example/join");
        // The browser intent is started only after a server answer, so the queue is peeked, which
        // leaves the intent in place until it is taken on the next line.
        AppDriver.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The scanned address is opened with an etoken query parameter appended.
        assertTrue(browser.getDataString().startsWith("https://events.example/join?etoken="));

        scan(activity, "DINING_SYSTEM;PGP;1");
        // A dining code starts DiningSystemActivity at once, with no server answer, passing the
        // scanned text unchanged as contents.
        Intent dining = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiningSystemActivity.class.getName(), dining.getComponent().getClassName());
        assertEquals("DINING_SYSTEM;PGP;1", dining.getStringExtra("contents"));
    }
}
