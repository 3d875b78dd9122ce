/*
 * Seeds three stored visits with statuses 1, 2 and 0 as JSON under svsVisitKey, then checks
 * RecentVisitActivity's list: status labels, formatted start time, the extras a tap sends, and
 * swipe-to-delete with undo. The swipe is driven through the ItemTouchHelper callback, read by
 * reflection. Deletion only takes effect once the main looper is idled past the undo timeout, and
 * the stored list then shrinks too.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import datacontract.VisitItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recent visits (RecentVisitActivity): listed, opened by status, swiped away with undo. */
@RunWith(RobolectricTestRunner.class)
public class RecentVisitActivityTest extends AppTestSupport {

    private static VisitItem visit(String id, int status) {
        VisitItem visit = new VisitItem();
        visit.id = id;
        visit.storeId = "S1";
        visit.storeName = "Orchard Central";
        // The day digit is 4 minus the status, so status 1 gives day 3 and status 0 gives day 4.
        // This yields a valid single-digit day only for statuses 0 to 3.
        visit.startTime = "2026/12/0" + (4 - status) + " 17:30:00";
        visit.status = status;
        return visit;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void swipe(RecyclerView rvVisit, int position) throws Exception {
        // The callback is read from the ItemTouchHelper's private field, and that helper is taken
        // to be the list's first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(rvVisit.getItemDecorationAt(0));
        // row() is called first so that a view holder is bound at that position before it is
        // looked up.
        row(rvVisit, position);
        RecyclerView.ViewHolder holder = rvVisit.findViewHolderForAdapterPosition(position);
        assertTrue(swipe.getMovementFlags(rvVisit, holder) != 0);
        swipe.onSwiped(holder, ItemTouchHelper.LEFT);
        row(rvVisit, position);
        // After the swipe, the row's movement flags are 0, so a row pending deletion cannot be
        // swiped again.
        assertEquals(0, swipe.getMovementFlags(rvVisit, rvVisit.findViewHolderForAdapterPosition(position)));
    }

    @Test
    public void visitsAreListedOpenedAndSwipedAway() throws Exception {
        ArrayList<VisitItem> visits = new ArrayList<>();
        visits.add(visit("synced", 1));
        visits.add(visit("pending", 2));
        visits.add(visit("draft", 0));
        prefs().edit().putString("svsVisitKey", new Gson().toJson(visits)).apply();

        RecentVisitActivity recent = launch(RecentVisitActivity.class, null);
        RecyclerView rvVisit = recent.findViewById(R.id.rvVisit);
        assertEquals(3, rvVisit.getAdapter().getItemCount());
        // Rows keep the seeded order, and status 1 reads "Sync complete" with the start time shown
        // as day, short month, year and 12-hour time.
        assertEquals("Sync complete", text(row(rvVisit, 0), R.id.tvStatus));
        assertEquals("03 Dec 2026, 05:30PM", text(row(rvVisit, 0), R.id.tvDateTime));
        assertEquals("Pending sync", text(row(rvVisit, 1), R.id.tvStatus));
        assertEquals("Draft", text(row(rvVisit, 2), R.id.tvStatus));

        row(rvVisit, 0).performClick();
        Intent open = nextStarted(recent, FormActivity.class);
        assertEquals("synced", ((VisitItem) open.getParcelableExtra("visitDetail")).id);
        // A synced visit opens in clock-out mode. For the pending one, the default passed is true,
        // so reading false shows the extra was set.
        assertTrue(open.getBooleanExtra("isClockout", false));
        row(rvVisit, 1).performClick();
        assertFalse(nextStarted(recent, FormActivity.class).getBooleanExtra("isClockout", true));

        // Undo keeps the row; without it the row goes after the timeout, and so does its stored visit
        swipe(rvVisit, 2);
        assertEquals(View.VISIBLE, row(rvVisit, 2).findViewById(R.id.flUndo).getVisibility());
        row(rvVisit, 2).findViewById(R.id.btnUndo).performClick();
        // Idling past the timeout after Undo shows that the row and its visit content survive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, rvVisit.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(rvVisit, 2).findViewById(R.id.llVisit).getVisibility());

        swipe(rvVisit, 1);
        // Without Undo, the same idle removes the row and the stored visit, and the remaining
        // visits keep their order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, rvVisit.getAdapter().getItemCount());
        ArrayList<VisitItem> stored = FormActivityTest.storedVisits();
        assertEquals(2, stored.size());
        assertEquals("draft", stored.get(1).id);
    }
}
