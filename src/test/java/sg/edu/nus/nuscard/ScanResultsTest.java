/*
 * Checks the card page's list of saved results under Robolectric. signInAndSave signs in as the
 * alumnus and saves CardSummary events through CardManager.saveCardInfo, spaced just over a second
 * apart so their stored times differ. openList presses the list button, rows reads the names held
 * by the ResultAdapter, and stored counts what ScanResultStore keeps for the current user. The
 * tests compare adapter order, stored count and shown texts after opening, deleting, swiping with
 * Undo, and deleting all.
 */
package sg.edu.nus.nuscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sg.edu.nus.nuscard.activity.DiningSystemActivity;
import sg.edu.nus.nuscard.adapter.ResultAdapter;
import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.model.CardSummary;
import sg.edu.nus.nuscard.model.ScanResult;
import sg.edu.nus.nuscard.storage.ScanResultStore;

/** The card page's list of scan results. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultsTest {

    /**
     * Set by signInAndSave, which every test calls before any helper reads it.
     */
    private Activity activity;

    /** Signs in as the alumnus, saves event results as NUSCardActivity does. */
    private void signInAndSave(String... titles) throws Exception {
        activity = AppDriver.showAlumniCard();
        // The first save runs at once; each later save waits first, so titles are saved in
        // argument order.
        for (int i = 0; i < titles.length; i++) save(i > 0, titles[i]);
    }

    private void save(boolean later, String title) throws InterruptedException {
        // Waiting 1001 ms moves the next save into a later second, so the newest-first order is
        // always defined.
        if (later) Thread.sleep(1001); // dates are stored to the second
        CardSummary event = new CardSummary();
        // The title goes into the card id, and rows reads it back as the result's name.
        event.setCardId(title);
        event.setDomain("Your attendance is recorded.");
        event.setToken("EVT-TALK-01");
        CardManager.saveCardInfo(activity, event);
    }

    private RecyclerView openList() {
        activity.findViewById(R.id.btnList).performClick();
        AppDriver.idle();
        return activity.findViewById(R.id.recyclerView);
    }

    private List<String> rows(RecyclerView list) {
        AppDriver.idle();
        List<String> titles = new ArrayList<>();
        for (ScanResult r : ((ResultAdapter) list.getAdapter()).getItems()) titles.add(r.getName());
        return titles;
    }

    private int stored() {
        return new ScanResultStore(activity).loadCurrentUserResults().size();
    }

    @Test
    public void openDeleteAndOpenADiningCouponAsACoupon() throws Exception {
        signInAndSave("Career Talk");
        // Waiting makes the coupon's saved second later than the talk's, so the coupon is listed
        // first.
        Thread.sleep(1001);
        AppDriver.launch(new Intent(activity, DiningSystemActivity.class).putExtra("contents", "DINING_SYSTEM;PGP;1"))
                .findViewById(R.id.btnSubmit).performClick(); // the alumnus has no meal credits
        // The coupon is saved after the submit returns, so the test polls until the store holds
        // two results.
        AppDriver.waitFor(() -> stored() == 2);
        RecyclerView list = openList();
        assertEquals(List.of("Meal coupon", "Career Talk"), rows(list));

        // Position 1 is the older talk. Opening it shows its title and the domain text as its
        // message.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.idle();
        assertTrue(AppDriver.visibleTexts(activity).containsAll(List.of("Career Talk", "Your attendance is recorded.")));
        activity.findViewById(R.id.btnDelete).performClick();
        AppDriver.idle();
        // The RecyclerView is looked up again once the detail page's delete brings the list back.
        list = activity.findViewById(R.id.recyclerView);
        assertEquals(List.of("Meal coupon"), rows(list));
        assertEquals(1, stored());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        // The coupon opens on its own coupon page, which shows the hall, cuisine and no-credit
        // message rather than the plain result page.
        assertTrue(AppDriver.visibleTexts(activity).containsAll(List.of("PGP Residences", "Asian", "No meal credits left.", "X")));
        activity.findViewById(R.id.btnDelete).performClick();
        AppDriver.idle();
        assertEquals(0, stored());
        // Deleting the last stored result leaves the list hidden.
        assertFalse(activity.findViewById(R.id.recyclerView).isShown());
    }

    @Test
    public void newestFirstBySavedTime() throws Exception {
        signInAndSave("A", "B", "C");
        assertEquals(List.of("C", "B", "A"), rows(openList()));
        activity.onBackPressed();
        AppDriver.idle();
        // D is saved while the card page is showing, one second after C, so it must head the
        // reopened list.
        save(true, "D"); // back on the card page, a later scan
        assertEquals(List.of("D", "C", "B", "A"), rows(openList()));
    }

    @Test
    public void swipeDeletesAndUndoPutsItBackInItsPlace() throws Exception {
        signInAndSave("A", "B", "C");
        RecyclerView list = openList();
        // ItemTouchHelper keeps its Callback in the private field mCallback. The helper is read as
        // the list's first item decoration, and calling onSwiped on its callback bypasses touch
        // gestures entirely.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        // The swipe removes B from the adapter and the store at once, and a snackbar carries the
        // removal message.
        assertEquals(List.of("C", "A"), rows(list));
        assertEquals(2, stored());
        assertTrue(AppDriver.visibleTexts(activity).contains("Item was removed from the list."));

        // Undo reinserts B at index 1 and saves it again, bringing the store back to three.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(List.of("C", "B", "A"), rows(list));
        assertEquals(3, stored());
    }

    @Test
    public void deleteAllAsksFirstAndCloseKeepsTheList() throws Exception {
        signInAndSave("A", "B");
        RecyclerView list = openList();
        activity.findViewById(R.id.btnDelete).performClick();
        // Close dismisses the confirmation dialog and keeps both the rows and the stored results.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        assertEquals(2, rows(list).size());
        assertEquals(2, stored());

        activity.findViewById(R.id.btnDelete).performClick();
        // Confirming empties the store, and the RecyclerView keeps no child views.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmDeleteAll).performClick();
        AppDriver.idle();
        assertEquals(0, list.getChildCount());
        assertEquals(0, stored());
    }
}
