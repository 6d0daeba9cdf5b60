package sg.edu.nus.nuscard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: scan lists (bottom bar, middle): create, open, scan into, swipe with Undo, e-mail as CSV, delete. */
@RunWith(RobolectricTestRunner.class)
public class ScanListTest {

    /** Signs in as the alumnus, opens the scan lists, creates a list with this name and opens it. */
    private Activity openNewList(String name) throws Exception {
        Activity activity = AppDriver.startApp();
        activity.findViewById(R.id.btnAlumniProfile).performClick();
        AppDriver.idle();
        ((EditText) activity.findViewById(R.id.userIdText)).setText("alum001");
        ((EditText) activity.findViewById(R.id.passwordText)).setText("alumni-pass");
        activity.findViewById(R.id.login_button).performClick();
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains("WONG KAI MING"));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.action_nuscard_scancard).performClick();
        AppDriver.idle();
        activity.findViewById(R.id.btnOpenSavePage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editName)).setText(name);
        dialog.findViewById(R.id.btnCreateList).performClick();
        assertEquals("Successfully created list!", ShadowToast.getTextOfLatestToast());
        openFirstList(activity);
        return activity;
    }

    private static void openFirstList(Activity activity) {
        AppDriver.idle();
        ListView lists = activity.findViewById(R.id.list);
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        AppDriver.idle();
    }

    /** Presses Scan; the camera's scanner answers with these contents. */
    private static void scan(Activity activity, String contents) {
        activity.findViewById(R.id.btnScanCode).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        AppDriver.idle();
    }

    /** The shown entries: each one's data text, or with the date when asked. */
    private static List<String> rows(Activity activity, boolean withDate) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String data = ((TextView) row.findViewById(R.id.tvDataString)).getText().toString();
            rows.add(withDate ? data + "|" + ((TextView) row.findViewById(R.id.tvScanDate)).getText() : data);
        }
        return rows;
    }

    /** Swipes the entry showing this text to the left, as a finger does. */
    private static void swipeAway(Activity activity, String data) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = list.getChildAt(rows(activity, false).indexOf(data));
        float x = row.getRight() - 5, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listIsFilledMailedAsCsvAndDeleted() throws Exception {
        Activity activity = openNewList("Lab");
        scan(activity, "A;B;C");
        scan(activity, "E1;1700000000;X");

        activity.findViewById(R.id.btnEmail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("content://sg.edu.nus.nuscard.myfileprovider/files/data.csv",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertArrayEquals(new String[] {"alum001@campus.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // One line per entry as listed (newest first): the items, the 10-digit time before the last
        // one written as a date, then the scan time.
        String epoch = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa").format(new Date(1700000000000L));
        StringBuilder expected = new StringBuilder();
        for (String row : rows(activity, true)) {
            String date = row.substring(row.indexOf('|') + 1);
            expected.append(row.startsWith("A") ? "A,B,C," + date : "E1," + epoch + ",X," + date).append('\n');
        }
        assertEquals(expected.toString(), Files.readString(new File(activity.getFilesDir(), "data.csv").toPath()));

        activity.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmDeleteAll).performClick();
        AppDriver.idle();
        assertEquals("Successfully cleared list!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getCount());
    }

    @Test
    public void swipeRemovesTheEntryWithTheSameTimeAndIdsInOrderAndUndoPutsItBack() throws Exception {
        Activity activity = openNewList("Lab");
        scan(activity, "A;B");
        scan(activity, "B;A");
        scan(activity, "C");
        swipeAway(activity, "C");
        activity.findViewById(R.id.snackbar_action).performClick(); // UNDO
        AppDriver.idle();
        swipeAway(activity, "B\nA");

        activity.findViewById(R.id.btnBack).performClick();
        openFirstList(activity);
        List<String> kept = rows(activity, false);
        kept.sort(null);
        assertEquals(List.of("A\nB", "C"), kept);
    }

    @Test
    public void listWithoutNameIsCalledList() throws Exception {
        Activity activity = openNewList("");
        assertEquals("List ", ((TextView) activity.findViewById(R.id.tvGroupId)).getText().toString());
    }
}
