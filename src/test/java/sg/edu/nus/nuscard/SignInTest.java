package sg.edu.nus.nuscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 4: alumni sign-in, staff / student sign-in through the browser, sign-in from another app. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Activity signInAsAlumnus(String password) throws Exception {
        Activity activity = AppDriver.startApp();
        activity.findViewById(R.id.btnAlumniProfile).performClick();
        AppDriver.idle();
        ((EditText) activity.findViewById(R.id.userIdText)).setText("alum001");
        ((EditText) activity.findViewById(R.id.passwordText)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void alumniSignInShowsTheAlumniCard() throws Exception {
        Activity activity = signInAsAlumnus("alumni-pass");
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("WONG KAI MING"));
        assertTrue(AppDriver.visibleTexts(activity).contains("AL0000123"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity activity = signInAsAlumnus("wrong");
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user id or password.", ShadowToast.getTextOfLatestToast());
    }
}
