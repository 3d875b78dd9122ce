/*
 * Opens the checklist screen for a new visit and checks what it stores and starts. The visit is
 * saved to preferences and its checklists are listed. Clock-out is refused until they are done,
 * and the screen hands off straight to clock-out when there are none. visitTo builds the start
 * intent, and storedVisits reads the saved list back.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.FormItem;
import datacontract.VisitItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new visit's checklists (FormActivity): stored visit, forms, clock-out only when every form is done. */
@RunWith(RobolectricTestRunner.class)
public class FormActivityTest extends AppTestSupport {

    static Intent visitTo(String storeId, String storeName) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FormActivity.class);
        intent.putExtra("storeId", storeId);
        intent.putExtra("storeName", storeName);
        intent.putExtra("storeLatitude", 1.3007);
        intent.putExtra("storeLongitude", 103.8397);
        // The user's position differs slightly from the store's, so the tests can tell which one
        // each value came from.
        intent.putExtra("latitude", 1.3010);
        intent.putExtra("longitude", 103.8390);
        return intent;
    }

    static ArrayList<VisitItem> storedVisits() {
        return new Gson().fromJson(prefs().getString("svsVisitKey", ""), new TypeToken<ArrayList<VisitItem>>(){}.getType());
    }

    @Test
    public void newVisitIsStoredAndWaitsForItsForms() throws Exception {
        cacheForms();
        // Six launches leave five stored visits with the newest at index 0, as the assertions
        // below expect.
        for (int i = 0; i < 5; i++) launch(FormActivity.class, visitTo("S2", "Jurong Point"));
        FormActivity form = launch(FormActivity.class, visitTo("S1", "Orchard Central"));

        ArrayList<VisitItem> visits = storedVisits();
        assertEquals(5, visits.size());
        assertEquals("S1", visits.get(0).storeId);
        assertEquals(1.3010, visits.get(0).startLatitude, 1e-9);
        // -2 marks a visit not yet rated.
        assertEquals(-2, visits.get(0).rating);

        RecyclerView rvForm = form.findViewById(R.id.rvForm);
        // The list shows two rows with the forms cacheForms stored.
        assertEquals(2, rvForm.getAdapter().getItemCount());
        form.findViewById(R.id.btnClockOut).performClick();
        assertEquals("Please complete all checklist to clock out", dialogMessage());

        row(rvForm, 0).performClick();
        Intent question = nextStarted(form, QuestionActivity.class);
        assertEquals("Kitchen hygiene", ((FormItem) question.getParcelableExtra("detail")).name);
        assertEquals(visits.get(0).id, question.getStringExtra("visitId"));
        // The question screen opens on the first question, tied to the stored visit's id.
        assertEquals(0, question.getIntExtra("currentIndex", -1));
    }

    @Test
    public void withNoFormsTheVisitGoesStraightToClockOut() {
        // Without cacheForms no forms are stored, so the screen skips its list.
        FormActivity form = launch(FormActivity.class, visitTo("S3", "Tampines Mall"));
        Intent clockout = nextStarted(form, ClockoutActivity.class);
        assertTrue(form.isFinishing());
        // the clock-out's result goes on to whoever started the visit
        assertTrue((clockout.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals("S3", ((VisitItem) clockout.getParcelableExtra("detail")).storeId);
        // The latitude passed on is the store's 1.3007, not the user's 1.3010.
        assertEquals(1.3007, clockout.getDoubleExtra("latitude", 0), 1e-9);
    }
}
