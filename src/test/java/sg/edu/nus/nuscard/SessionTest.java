/*
 * Tests AuthManager and CardManager storage rules directly on the Robolectric application context,
 * without any screen. A session saved from a JSON login answer reads back field by field, yet its
 * user id does not appear in plain text in the LOGIN_RREFS preferences. Card ids are masked
 * according to domain, and expiry follows the exp claim of the token.
 */
package sg.edu.nus.nuscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.model.LoginData;

/** The rules sign-in rests on: the session and card saved encrypted (AndroidKeyStore), card numbers masked, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A token shaped like the server's, expiring secondsFromNow from now. */
    private static String token(long secondsFromNow) {
        // Builds a JWT-shaped token: URL-safe Base64 without padding of a header and a claims
        // object, then the literal "sig". exp is the current time in seconds plus secondsFromNow,
        // so if the clock reads 1000 s, a value of 3600 gives 4600.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"sub\":\"e0000001\",\"exp\":" + (System.currentTimeMillis() / 1000 + secondsFromNow) + "}";
        return b64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    private void saveSession(String token) throws Exception {
        AuthManager.saveSession(app, new JSONObject().put("token", token).put("userid", "e0000001")
                .put("domain", "NUSSTF").put("signing_key", "k-123"));
    }

    @Test
    public void sessionIsStoredEncryptedAndReadBack() throws Exception {
        String token = token(3600);
        saveSession(token);
        // Both the keys and the values of the preferences file are searched, and the user id must
        // appear in neither.
        assertFalse(app.getSharedPreferences("LOGIN_RREFS", 0).getAll().toString().contains("e0000001"));
        LoginData session = AuthManager.getSession(app);
        assertEquals(token, session.getToken());
        assertEquals("e0000001", session.getUserId());
        assertEquals("NUSSTF", session.getDomain());
        assertEquals("k-123", session.getSigningKey());
    }

    @Test
    public void cardNumberIsMaskedByDomain() throws Exception {
        saveSession(token(3600));
        // Each case is domain, stored id and shown id. Staff keeps the last 4 characters behind
        // "**", students keep the last 5 behind "****", and alumni ids stay whole.
        String[][] cases = {{"NUSSTF", "A1234567", "**4567"}, {"NUSSTU", "A0123456X", "****3456X"},
                {"ALUMNI", "AL0000123", "AL0000123"}};
        for (String[] c : cases) {
            CardManager.storeCard(app, new JSONObject().put("domain", c[0]).put("cardid", c[1]).put("name", "N"));
            // Each storeCard replaces the card before it, so getCardData always returns the case
            // just stored.
            assertEquals(c[2], CardManager.getCardData(app).getCardId());
            assertEquals(c[0], CardManager.getCardData(app).getDomain());
        }
    }

    @Test
    public void tokenExpiresAtItsExpiry() throws Exception {
        // An exp 60 s in the past counts as expired. The later save overwrites the session with
        // one that expires in an hour.
        saveSession(token(-60));
        assertTrue(AuthManager.isTokenExpired(app));
        saveSession(token(3600));
        assertFalse(AuthManager.isTokenExpired(app));
    }
}
