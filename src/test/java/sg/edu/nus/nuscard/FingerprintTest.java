/*
 * Runs one long scenario of fingerprint sign-in on Robolectric's fingerprint manager shadow:
 * turning it on through the settings switch, the prompt at start once the token has expired, and
 * signing in again from the profile page's button. It uses a card server whose seed gives tokens a
 * 10-second life, started after the shared one and stopped in the finally block, which also
 * restores the shared URL and deletes the temporary seed.
 */
package sg.edu.nus.nuscard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import sg.edu.nus.nuscard.api.*;
import stub.CardServer;

/** Fingerprint sign-in: the settings switch, an expired token at start, the profile page's button. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private static boolean tokenExpired() {
        // The checked exception is wrapped so the method can serve as the BooleanSupplier given to
        // waitFor.
        try {
            return AuthManager.isTokenExpired(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void switchAndExpiredTokenAskTheFingerprintUnlessTheEnrolmentChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, the hardware flag and one enrolled fingerprint are needed before the app
        // offers or uses the fingerprint; the enrolled count is changed later to make the app
        // detect a change.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        AppDriver.server();
        // A server of its own whose tokens live 10 s: long enough to sign in, then they expire.
        Path seed = Files.createTempFile("seed", ".json");
        // The replacement matches the seed's exact text, including the space after the colon, so
        // the seed must keep that spacing for the shorter lifetime to apply.
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json")).replace("\"token_ttl\": 3600", "\"token_ttl\": 10"));
        CardServer expiring = CardServer.start(0, seed);
        System.setProperty("nuscard.server", expiring.baseUrl());
        try {
            Activity first = AppDriver.showAlumniCard();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnSettings).performClick(); // offered after sign-in
            AppDriver.idle();
            ((PreferenceFragmentCompat) ((FragmentActivity) first).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container)).getListView().getChildAt(0).performClick();
            // Clicking the switch row only starts authentication; the setting turns on after the
            // finger succeeds.
            assertFalse(FingerprintPrefs.isFingerprintEnabled(app)); // not before the finger
            sensor.authenticationSucceeds();
            assertTrue(FingerprintPrefs.isFingerprintEnabled(app));

            String token = AuthManager.getToken(app);
            // waitFor allows 20 s of real time, enough for a 10-second token to expire.
            AppDriver.waitFor(FingerprintTest::tokenExpired);
            Activity activity = AppDriver.startApp();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing()); // asked at the start
            // Declining the prompt leaves the user on the profile page, where the button is tried
            // next.
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppDriver.idle();

            // With two fingerprints enrolled instead of the one seen at setup, the button refuses
            // and asks for a fresh sign-in.
            sensor.setDefaultFingerprints(2);
            AppDriver.click(activity, R.id.btnFingerprint); // on the profile page
            assertEquals("Fingerprint change detected. Fresh login required!", ShadowToast.getTextOfLatestToast());
            AppDriver.idle();
            sensor.setDefaultFingerprints(1);
            AppDriver.click(activity, R.id.btnFingerprint);
            // A failed attempt only shows the failure toast; the same prompt then accepts the
            // successful attempt.
            sensor.authenticationFails();
            assertEquals(activity.getString(R.string.biometric_failure), ShadowToast.getTextOfLatestToast());
            sensor.authenticationSucceeds();
            AppDriver.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.biometric_success)));
            // A different token proves that the fingerprint led to a fresh sign-in.
            assertNotEquals(token, AuthManager.getToken(app));
            assertTrue(AppDriver.visibleTexts(activity).contains("WONG KAI MING"));
        } finally {
            expiring.stop();
            System.setProperty("nuscard.server", AppDriver.server().baseUrl());
            Files.delete(seed);
        }
    }
}
