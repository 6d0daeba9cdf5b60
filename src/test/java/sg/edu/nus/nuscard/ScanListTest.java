/*
 * Exercises scan lists end to end under Robolectric. openNewList signs in, grants the camera
 * permission, creates a named list through the creation dialog and opens it. scan answers the
 * activity-for-result request that pressing Scan starts, returning the given contents as the
 * SCAN_RESULT extra. swipeAway feeds real touch events to the RecyclerView. The tests check the
 * CSV written for the mail intent, what the store keeps after a swipe and Undo, and the null
 * answers of an empty ScanCardStore.
 */
package sg.edu.nus.nuscard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import sg.edu.nus.nuscard.model.ScanEntry;
import sg.edu.nus.nuscard.storage.ScanCardStore;

/** Scan lists (bottom bar, middle): create, open, scan into, swipe with Undo, e-mail as CSV, delete. */
@RunWith(RobolectricTestRunner.class)
public class ScanListTest {

    /** Signs in, opens the scan lists, creates a list with this name and opens it. */
    private Activity openNewList(String name) throws Exception {
        Activity activity = AppDriver.showAlumniCard();
        ShadowDialog.getLatestDialog().dismiss();
        // Granted before the scan page opens, because scan expects pressing Scan to start the
        // scanner activity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.click(activity, R.id.action_nuscard_scancard);
        AppDriver.click(activity, R.id.btnOpenSavePage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editName)).setText(name);
        dialog.findViewById(R.id.btnCreateList).performClick();
        // The toast confirms the list was stored before the lists page is read.
        assertEquals("Successfully created list!", ShadowToast.getTextOfLatestToast());
        openFirstList(activity);
        return activity;
    }

    /**
     * Each test creates only one list, so row 0 is the list just made. The idle before the click
     * lets the ListView fill, and the idle after lets the opened list lay out its entries.
     */
    private static void openFirstList(Activity activity) {
        AppDriver.idle();
        ListView lists = activity.findViewById(R.id.list);
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        AppDriver.idle();
    }

    /** Presses Scan; the camera's scanner answers with these contents. */
    private static void scan(Activity activity, String contents) {
        AppDriver.click(activity, R.id.btnScanCode);
        // Taking the started request both consumes it and gives the exact intent that
        // receiveResult needs to route the RESULT_OK answer back to the activity.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        AppDriver.idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Swipes the entry showing this text to the left, as a finger does. */
    private static void swipeAway(Activity activity, String data) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = null;
        // Precondition: a laid-out row must show exactly this text. The search walks the children
        // from index 0 and stops at the first match. The items of one scan appear joined by a
        // newline, such as "B\nA".
        for (int i = 0; row == null || !text(row, R.id.tvDataString).equals(data); i++) {
            row = list.getChildAt(i);
        }
        // The touch starts 5 px inside the row's right edge, halfway down the row.
        float x = row.getRight() - 5, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Eleven events 10 ms apart: index 0 is the down, indexes 1 to 9 are moves and index 10 is
        // the up. Each step moves left by a tenth of the row width, so a 1000 px row ends 1000 px
        // left of the start.
        for (int i = 0; i <= 10; i++) { // down, moves, up
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x - i * row.getWidth() / 10f, y, 0));
        }
        // Advancing the main looper by one second lets the swipe animation and the removal it
        // triggers finish before the caller looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listIsFilledMailedAsCsvAndDeleted() throws Exception {
        Activity activity = openNewList("Lab");
        scan(activity, "A;B;C");
        // The second item is a 10-digit time. The CSV check below expects it written as a
        // formatted date.
        scan(activity, "E1;1700000000;X");
        AppDriver.click(activity, R.id.btnEmail);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The attachment is the FileProvider Uri of data.csv in the files directory, and that file
        // is read back below.
        assertEquals("content://sg.edu.nus.nuscard.myfileprovider/files/data.csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertArrayEquals(new String[] {"alum001@campus.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A line per entry as listed: its items, a 10-digit time before the last item as a date, the scan time.
        String epoch = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa").format(new Date(1700000000000L));
        // The expected text is built in the order the rows are shown. "A;B;C" becomes "A,B,C,"
        // plus the row's scan date, and the other entry becomes "E1," plus the formatted time,
        // then ",X," and its scan date. Each line ends with "\n".
        String expected = "";
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            String data = text(list.getChildAt(i), R.id.tvDataString);
            expected += (data.startsWith("A") ? "A,B,C," : "E1," + epoch + ",X,") + text(list.getChildAt(i), R.id.tvScanDate) + "\n";
        }
        assertEquals(expected, Files.readString(new File(activity.getFilesDir(), "data.csv").toPath()));

        AppDriver.click(activity, R.id.btnDelete);
        // Delete asks for confirmation first. Confirming clears the list and returns to the lists
        // page, which must then hold no lists.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmDeleteAll).performClick();
        AppDriver.idle();
        assertEquals("Successfully cleared list!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getCount());
    }

    @Test
    public void swipeRemovesTheEntryWithTheSameSecondAndIdsInOrderAndUndoPutsItBack() throws Exception {
        Activity activity = openNewList("Lab");
        scan(activity, "A;B");
        scan(activity, "B;A");
        scan(activity, "C");
        swipeAway(activity, "C");
        // Undo restores C, which the final check expects to find in storage.
        AppDriver.click(activity, R.id.snackbar_action); // UNDO
        // "B;A" holds the same items as "A;B" in another order. Only "B\nA" may disappear, so the
        // removal must match items in order.
        swipeAway(activity, "B\nA");
        AppDriver.click(activity, R.id.btnBack);
        // Leaving and reopening the list reloads its entries from storage rather than from the
        // on-screen adapter.
        openFirstList(activity); // as stored
        List<String> texts = AppDriver.visibleTexts(activity);
        assertTrue(texts.containsAll(List.of("A\nB", "C")) && !texts.contains("B\nA"));
    }

    @Test
    public void listWithNothingStoredHasNoEntries() {
        // This list name was never written. Both getScanCards and removeMatchingScanCard give null
        // for it rather than an empty result.
        ScanCardStore store = new ScanCardStore(RuntimeEnvironment.getApplication(), "Lab ; deleted");
        assertNull(store.getScanCards());
        assertNull(store.removeMatchingScanCard(new ScanEntry()));
    }

    @Test
    public void listWithoutNameIsCalledList() throws Exception {
        Activity activity = openNewList("");
        // With an empty name the heading is "List " with a trailing space.
        assertEquals("List ", ((TextView) activity.findViewById(R.id.tvGroupId)).getText().toString());
    }
}
