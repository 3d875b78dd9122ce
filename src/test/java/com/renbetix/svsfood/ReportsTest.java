/*
 * Checks a supervisor's reports against visits posted to the server stub: SearchActivity's store
 * and user tabs, CalendarActivity's month marks and visit list, SupervisorSummaryActivity's
 * per-store totals, and VisitReportFormActivity down to a photo caption. The @Before method posts
 * four visits once per run, three by one user and one by another, and keeps today and one visit id
 * in static fields. On later runs it only signs in as the report user. The counts, durations and
 * months asserted below all follow from those postings.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import datacontract.ReportStoreUserItem;
import datacontract.StoreItem;
import datacontract.SurveyFormResultItem;
import datacontract.SurveyResultImageItem;
import datacontract.SurveyResultItem;
import datacontract.VisitItem;
import datacontract.VisitSurveyFormItem;

import helper.SharedResources;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;

import calvevo.utilityhelper.DateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A supervisor's reports: store and user search, monthly calendar, summary, visit report. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestSupport {
    /**
     * Pattern for the start and end times sent to the server.
     */
    private static final String TIME = "yyyy/MM/dd HH:mm:ss";

    /** Posted once: the stub keeps them for the whole run */
    private static Calendar today;
    private static String benVisitId;

    /** Posts a visit to the store as the signed-in user, from start for the given minutes. */
    private static String postVisit(String storeId, Calendar start, int minutes, boolean withForm) throws Exception {
        VisitItem visit = new VisitItem();
        // nanoTime keeps each posted visit id distinct within the run.
        visit.id = "visit-" + System.nanoTime();
        visit.storeId = storeId;
        visit.startTime = DateFormat.dateToString(start.getTime(), TIME);
        Calendar end = (Calendar) start.clone();
        // The end time is the start plus the given minutes, so 150 minutes from 9:00 ends at
        // 11:30, which the summary shows as 2.5 hours.
        end.add(Calendar.MINUTE, minutes);
        visit.endTime = DateFormat.dateToString(end.getTime(), TIME);
        visit.status = 2;
        visit.rating = 4;
        // This comment is what ClockoutActivity shows for the regular checklist in the visit
        // report.
        visit.comment = "1. Clean";
        visit.imageList = new ArrayList<>();
        visit.formList = new ArrayList<>();
        if (withForm) {
            SurveyResultItem rating = new SurveyResultItem("Q1", "Rate the cleanliness", 0, 3);
            rating.imageList = new ArrayList<>();
            // The photo is stored as Base64 of PHOTO with caption "Prep area", which the
            // last-record screen shows.
            rating.imageList.add(new SurveyResultImageItem(new SurveyResultImageItem("uri", "/storage/q1.png", "Prep area"), Base64.getEncoder().encodeToString(PHOTO)));
            SurveyFormResultItem form = new SurveyFormResultItem("F1", "Kitchen hygiene", visit.startTime, false);
            form.status = 1;
            form.resultList = new ArrayList<>();
            form.resultList.add(rating);
            visit.formList.add(form);
        }
        // The signed-in user's session goes in the query, so each visit belongs to whoever signed
        // in last.
        post("visits.svc/addvisit/?s=" + SharedResources.user.session, new Gson().toJson(visit));
        return visit.id;
    }

    @Before
    public void postVisits() throws Exception {
        if (today != null) {
            // Re-signing in is needed because a test can end signed in as another user.
            signIn("amy.tan@example.com", "device-9");
            return;
        }
        today = Calendar.getInstance();
        // Minutes are reset so that durations and the formatted 9:00 time come out exact. Seconds
        // are left as they were.
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 0);
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.add(Calendar.MONTH, -1);

        signIn("ben.lim@example.com", "device-7");
        // The first user gets store S1 today (150 minutes, with a form), S1 last month (60
        // minutes) and S2 today (30 minutes).
        benVisitId = postVisit("S1", today, 150, true);
        postVisit("S1", lastMonth, 60, false);
        postVisit("S2", today, 30, false);
        signIn("cara.wong@example.com", "device-8");
        // A second user visits S1 today for 90 minutes, giving S1 two visits this month.
        postVisit("S1", today, 90, false);
        signIn("amy.tan@example.com", "device-9");
    }

    private static Intent detail(Class<?> screen, Object detail, boolean isStore) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The cast picks the Parcelable overload of putExtra; a detail of the wrong type fails
        // here with ClassCastException.
        if (isStore) intent.putExtra("detail", (StoreItem) detail);
        else intent.putExtra("detail", (datacontract.ReportUserItem) detail);
        intent.putExtra("isStore", isStore);
        // The intent passes through parcelled before it is returned.
        return parcelled(intent);
    }

    private static StoreItem orchard() {
        StoreItem store = new StoreItem();
        store.id = "S1";
        store.name = "Orchard Central";
        return store;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void storesAndUsersAreSearchedInTwoTabs() throws Exception {
        SearchActivity search = launch(SearchActivity.class, null);
        ViewPager pager = search.findViewById(R.id.vpCategory);
        waitFor(() -> pager.getAdapter() != null);
        TabLayout tabs = search.findViewById(R.id.tlCategory);
        assertEquals("User", tabs.getTabAt(1).getText().toString());
        // The store list is found among the pager's fragments by its root view id.
        RecyclerView rvStore = page(search, R.id.rvStore);
        assertEquals(3, rvStore.getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.txtSearch)).setText("Jur");
        // Typing filters the list at once, so "Jur" leaves only store S2, whose row opens the
        // calendar with isStore set.
        assertEquals(1, rvStore.getAdapter().getItemCount());
        assertEquals("Jurong Point", text(row(rvStore, 0), R.id.tvStore));
        row(rvStore, 0).performClick();
        Intent calendar = nextStarted(search, CalendarActivity.class);
        assertEquals("S2", ((StoreItem) calendar.getParcelableExtra("detail")).id);
        assertTrue(calendar.getBooleanExtra("isStore", false));

        pager.setCurrentItem(1);
        ((EditText) search.findViewById(R.id.txtSearch)).setText("wong");
        RecyclerView rvUser = page(search, R.id.rvUser);
        assertEquals(1, rvUser.getAdapter().getItemCount());
        assertEquals("Cara Wong", text(row(rvUser, 0), R.id.tvName));

        // turned, the activity is made again and the pager restores its tabs; a search still reaches them
        ActivityController<SearchActivity> turned = Robolectric.buildActivity(SearchActivity.class).setup();
        waitFor(() -> ((ViewPager) turned.get().findViewById(R.id.vpCategory)).getAdapter() != null);
        // recreate makes the activity again, so the adapter is waited for before and after, and
        // the search still filters the restored store list.
        turned.recreate();
        SearchActivity restored = turned.get();
        waitFor(() -> ((ViewPager) restored.findViewById(R.id.vpCategory)).getAdapter() != null);
        ((EditText) restored.findViewById(R.id.txtSearch)).setText("Jur");
        assertEquals(1, page(restored, R.id.rvStore).getAdapter().getItemCount());

        signIn("ben.lim@example.com", "device-7");
        launch(SearchActivity.class, null);
        // A user without reports gets a refusal dialog.
        waitFor(() -> "Reports are not available for this user".equals(dialogMessage()));
    }

    @Test
    public void monthlyCalendarMarksAndListsVisits() throws Exception {
        CalendarActivity calendar = launch(CalendarActivity.class, detail(CalendarActivity.class, orchard(), true));
        RecyclerView rvVisit = calendar.findViewById(R.id.rvVisit);
        waitFor(() -> rvVisit.getAdapter() != null && rvVisit.getAdapter().getItemCount() == 2);
        CompactCalendarView compactCalendar = calendar.findViewById(R.id.compactcalendar_view);
        // Today shows one event even though two visits fall on it.
        assertEquals(1, compactCalendar.getEvents(today.getTime()).size());
        assertEquals("Cara Wong", text(row(rvVisit, 0), R.id.tvName));
        // The second user's 90-minute visit is listed first, shown as "1.5 hrs".
        assertEquals("1.5 hrs", text(row(rvVisit, 0), R.id.tvDuration));
        assertEquals("Ben Lim", text(row(rvVisit, 1), R.id.tvName));

        calendar.findViewById(R.id.btnPreviousMonth).performClick();
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.add(Calendar.MONTH, -1);
        assertEquals(DateFormat.dateToString(lastMonth.getTime(), "MMMM"), text(calendar.getWindow().getDecorView(), R.id.tvMonth));
        assertEquals(1, compactCalendar.getEvents(lastMonth.getTime()).size());
        // Last month shows its header, one event for the 60-minute visit, and an empty list.
        assertEquals(0, rvVisit.getAdapter().getItemCount());
        calendar.findViewById(R.id.btnNextMonth).performClick();
        assertEquals(DateFormat.dateToString(today.getTime(), "MMMM"), text(calendar.getWindow().getDecorView(), R.id.tvMonth));

        // Selecting an entry whose id is a visit id opens the visit report with that id.
        calendar.onStoreUserSelected(new Gson().fromJson("{\"id\":\"" + benVisitId + "\",\"name\":\"Ben Lim\"}", ReportStoreUserItem.class));
        assertEquals(benVisitId, nextStarted(calendar, VisitReportFormActivity.class).getStringExtra("visitId"));
        shadowOf(calendar).clickMenuItem(R.id.btnSummary);
        // The summary menu item passes isStore on to the summary screen.
        assertTrue(nextStarted(calendar, SupervisorSummaryActivity.class).getBooleanExtra("isStore", false));
    }

    @Test
    public void summaryTotalsEachMonth() throws Exception {
        datacontract.ReportUserItem ben = new datacontract.ReportUserItem();
        ben.id = "U2";
        ben.name = "Ben Lim";
        SupervisorSummaryActivity summary = launch(SupervisorSummaryActivity.class, detail(SupervisorSummaryActivity.class, ben, false));
        RecyclerView rvSummary = summary.findViewById(R.id.rvSummary);
        waitFor(() -> rvSummary.getAdapter() != null);
        // This month the user has rows for two stores. Row 1 is S1, with 150 minutes shown as
        // total "2.5" over one visit.
        assertEquals(2, rvSummary.getAdapter().getItemCount());
        View orchard = row(rvSummary, 1);
        assertEquals("Orchard Central", text(orchard, R.id.tvName));
        assertEquals("2.5", text(orchard, R.id.tvTotalDuration));
        assertEquals("1", text(orchard, R.id.tvVisit));

        summary.findViewById(R.id.btnPreviousMonth).performClick();
        assertEquals(1, rvSummary.getAdapter().getItemCount());
        // Last month has only the 60-minute visit, which averages "1.0".
        assertEquals("1.0", text(row(rvSummary, 0), R.id.tvAvgDuration));
    }

    @Test
    public void visitReportShowsFormsAnswersAndPhotos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitReportFormActivity.class);
        intent.putExtra("visitId", benVisitId);
        intent.putExtra("name", "Ben Lim");
        VisitReportFormActivity report = launch(VisitReportFormActivity.class, intent);
        RecyclerView rvForm = report.findViewById(R.id.rvForm);
        waitFor(() -> rvForm.getAdapter() != null);
        // Row 0 is the visit's own regular checklist, and row 1 is the posted form.
        assertEquals("Regular checklist", text(row(rvForm, 0), R.id.tvForm));
        assertEquals("Kitchen hygiene", text(row(rvForm, 1), R.id.tvForm));

        row(rvForm, 1).performClick();
        Intent surveyRequest = nextStarted(report, VisitSurveyActivity.class);
        // The posted form carries its single result, whose value 3 is shown as the answer.
        assertEquals(1, ((VisitSurveyFormItem) surveyRequest.getParcelableExtra("form")).resultList.size());
        VisitSurveyActivity survey = launch(VisitSurveyActivity.class, surveyRequest);
        RecyclerView rvSurvey = survey.findViewById(R.id.rvSurvey);
        assertEquals("3", text(row(rvSurvey, 0), R.id.tvAnswer));
        row(rvSurvey, 0).performClick();
        LastRecordActivity record = launch(LastRecordActivity.class, nextStarted(survey, LastRecordActivity.class));
        // The record's date is today's 9:00 start in day, short month, year and 12-hour format.
        assertEquals(DateFormat.dateToString(today.getTime(), "dd MMM yyyy, hh:mma"), text(record.getWindow().getDecorView(), R.id.tvDate));
        RecyclerView rvImage = record.findViewById(R.id.rvImage);
        assertEquals("Prep area", text(row(rvImage, 0), R.id.tvDescription));

        row(rvForm, 0).performClick();
        // The regular checklist opens ClockoutActivity in clock-out mode, showing the visit's
        // comment.
        Intent regular = nextStarted(report, ClockoutActivity.class);
        assertTrue(regular.getBooleanExtra("isClockout", false));
        ClockoutActivity clockout = launch(ClockoutActivity.class, regular);
        assertEquals("1. Clean", text(clockout.getWindow().getDecorView(), R.id.txtComment));
    }

    /** The list inside the pager's page that holds this id */
    private static RecyclerView page(SearchActivity search, int id) {
        for (androidx.fragment.app.Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            // A fragment whose view is not yet created is skipped, and if no fragment matches, the
            // lookup fails the test.
            if (fragment.getView() != null && fragment.getView().getId() == id) return (RecyclerView) fragment.getView();
        }
        throw new AssertionError("no list " + id);
    }
}
