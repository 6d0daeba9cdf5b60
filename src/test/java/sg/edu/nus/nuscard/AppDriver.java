package sg.edu.nus.nuscard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sg.edu.nus.nuscard.activity.SplashActivity;
import sg.edu.nus.nuscard.api.AuthManager;
import stub.CardServer;

/** Drives the app under Robolectric as the phone would: starts activities, waits, reads the screen. */
public final class AppDriver {

    private static CardServer server;

    private AppDriver() {
    }

    /** The card server stand-in, started once on a free port; the app's requests go to it. */
    public static CardServer server() throws IOException {
        if (server == null) {
            server = CardServer.start(0, Paths.get("stubs/server/seed.json"));
            System.setProperty("nuscard.server", server.baseUrl());
        }
        return server;
    }

    /** The test's own call: the app counts as installed from the Play Store. */
    public static void installFromPlayStore() {
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("sg.edu.nus.nuscard", "com.android.vending");
    }

    /** Installs from the Play Store, starts the server and opens the app from its launcher. */
    public static Activity startApp() throws Exception {
        installFromPlayStore();
        server();
        return launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /** Starts the intent's activity, then each activity it starts in turn; returns the last one. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                intent = null; // a browser or mail app, not one of ours
            }
        }
        return activity;
    }

    /** Starts the app and signs in as the seed's alumnus through the profile page's Alumni form. */
    public static Activity signInAsAlumnus(String password) throws Exception {
        Activity activity = startApp();
        click(activity, R.id.btnAlumniProfile);
        ((EditText) activity.findViewById(R.id.userIdText)).setText("alum001");
        ((EditText) activity.findViewById(R.id.passwordText)).setText(password);
        click(activity, R.id.login_button);
        return activity;
    }

    /** Signs in as the alumnus and waits for the card page to show the card. */
    public static Activity showAlumniCard() throws Exception {
        Activity activity = signInAsAlumnus("alumni-pass");
        waitFor(() -> visibleTexts(activity).contains("WONG KAI MING"));
        return activity;
    }

    /** A session as AuthManager.login answers it. */
    public static JSONObject login(String userId, String password, String domain) throws Exception {
        AtomicReference<JSONObject> session = new AtomicReference<>();
        AuthManager.login(RuntimeEnvironment.getApplication(), userId, password, domain, new AuthManager.AuthCallback() {
            public void onSuccess(JSONObject json) { session.set(json); }
            public void onError(String message) { throw new AssertionError(message); }
        });
        waitFor(() -> session.get() != null);
        return session.get();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from a server arrive there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** The texts of the shown text views (buttons included), top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
