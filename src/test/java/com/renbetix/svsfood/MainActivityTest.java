/*
 * Drives the main screen under Robolectric through three flows: a user without reports loads
 * stores and forms, taps a store and lands on a visit form; the menu shows or hides the report
 * item by user; an expired session is sent back to the splash. Each test signs in first and then
 * launches MainActivity. State that carries between steps lives in shared preferences and in the
 * static user on helper.SharedResources.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: stores and forms from the server, a store picked to start a visit, the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Test
    public void pickingAStoreStartsAVisitThere() throws Exception {
        signIn("ben.lim@example.com", "device-3");
        // The location is set before launch because the visit intent checked below carries a
        // longitude equal to the one given here.
        locateAt(1.3010, 103.8390);
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView rvStore = main.findViewById(R.id.rvStore);
        // The adapter is polled for instead of read at once, so the count assertion does not run
        // against a null adapter while the store list is still loading.
        waitFor(() -> rvStore.getAdapter() != null);
        assertEquals(3, rvStore.getAdapter().getItemCount());
        // The same load also caches forms under svsFormKey, and the form screen later shows two
        // rows for this store.
        assertTrue(prefs().getString("svsFormKey", "").contains("Kitchen hygiene"));

        row(rvStore, 0).performClick();
        // nextStarted hands back the intent MainActivity tried to start, so its extras can be
        // checked and then passed on to launch FormActivity for real.
        Intent visit = nextStarted(main, FormActivity.class);
        assertEquals("S1", visit.getStringExtra("storeId"));
        assertEquals("Orchard Central", visit.getStringExtra("storeName"));
        assertEquals(1.3007, visit.getDoubleExtra("storeLatitude", 0), 1e-9);
        assertEquals(103.8390, visit.getDoubleExtra("longitude", 0), 1e-9);
        FormActivity form = launch(FormActivity.class, visit);
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.rvForm)).getAdapter().getItemCount());
        // Opening the form screen stores a visit for the chosen store, which is read back through
        // FormActivityTest's helper.
        assertEquals("S1", FormActivityTest.storedVisits().get(0).storeId);

        // offline, the cached stores still serve
        goOffline();
        // Once offline, a fresh launch shows the offline dialog but still lists three stores
        // without any wait, so those rows come from the earlier cache.
        main = launch(MainActivity.class, null);
        assertEquals(getString(R.string.offline), dialogMessage());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rvStore)).getAdapter().getItemCount());
    }

    @Test
    public void reportsAreOfferedOnlyToReportUsers() throws Exception {
        signIn("ben.lim@example.com", "device-3");
        MainActivity main = launch(MainActivity.class, null);
        // The report item is hidden for this user, while the recent-visit and setting items each
        // start their own screen.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.btnReport).isVisible());
        shadowOf(main).clickMenuItem(R.id.btnRecentVisit);
        nextStarted(main, RecentVisitActivity.class);
        shadowOf(main).clickMenuItem(R.id.btnSetting);
        nextStarted(main, SettingActivity.class);

        signIn("amy.tan@example.com", "device-4");
        // A fresh MainActivity is launched after the second sign-in so the menu is built for the
        // new user.
        main = launch(MainActivity.class, null);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.btnReport).isVisible());
        shadowOf(main).clickMenuItem(R.id.btnReport);
        nextStarted(main, SearchActivity.class);
    }

    @Test
    public void invalidSessionSendsTheUserBackToTheStart() throws Exception {
        signIn("ben.lim@example.com", "device-3");
        // Overwriting the session on the static user makes the next server call fail with the
        // login error dialog awaited below.
        helper.SharedResources.user.session = "expired";
        MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("Error occurred on the login email address"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        nextStarted(main, SplashscreenActivity.class);
        // The default passed here is true, so reading false proves the status flag was written as
        // false.
        assertFalse(prefs().getBoolean("svsUserStatusKey", true));
    }

    /**
     * Resources are resolved through the Robolectric application because the test class itself
     * holds no context.
     */
    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
