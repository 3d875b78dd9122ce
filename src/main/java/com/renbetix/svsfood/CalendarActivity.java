/*
 * Shows a month calendar of visits for either one store or one user, chosen by the "isStore"
 * extra, and lists the visits of a tapped day. On creation it reads the extras, sets up the
 * calendar listener and requests the monthly report. The response is parsed into reportList, after
 * which bindCalendarData marks days of the shown month with red events and getVisitOfDay fills the
 * RecyclerView with that day's visits. Scrolling rebinds the calendar for the new month, and
 * selectedMonthItem, set by bindCalendarData, is the shared state that day taps read. Picking a
 * listed visit opens the visit report form, and the summary menu action opens a supervisor summary
 * for the same store or user.
 */
package com.renbetix.svsfood;

import adapter.CalendarVisitRecyclerAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.MonthlyReportItem;
import datacontract.ReportStoreUserItem;
import datacontract.ReportUserItem;
import datacontract.StoreItem;

import helper.SelectionAlertHelper;
import helper.SharedResources;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.ClientDownloadAsync;
import calvevo.utilityhelper.ConnectionHelper;
import calvevo.utilityhelper.DateFormat;
import calvevo.utilityhelper.StringHelper;

public class CalendarActivity extends AppCompatActivity implements CalendarVisitRecyclerAdapter.OnStoreUserSelectionListener {
    //View
    private TextView tvMonth;
    private TextView tvYear;
    private CompactCalendarView compactCalendar;
    private RecyclerView rvVisit;
    private FrameLayout flLoading;

    //Variable
    private ReportUserItem userDetail;
    private StoreItem storeDetail;
    private boolean isStore;
    /**
     * Every month returned by the server; it stays null until a successful download, and while
     * null bindCalendarData does nothing.
     */
    private ArrayList<MonthlyReportItem> reportList;
    /**
     * Report entry of the month currently shown, or null when the report has no entry for it; a
     * day tap is answered only from this entry.
     */
    private MonthlyReportItem selectedMonthItem;

    //Adapter
    private CalendarVisitRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        //Get back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report_monthly, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends the same isStore flag and the store or user under "detail", the same keys this
        // activity reads, so the summary screen gets the same subject; the Parcelable casts give
        // both ternary branches one type.
        if (id == R.id.btnSummary){
            Intent intent = new Intent(getApplicationContext(), SupervisorSummaryActivity.class);
            intent.putExtra("isStore", isStore);
            intent.putExtra("detail", isStore ? (Parcelable) storeDetail : (Parcelable) userDetail);
            startActivity(intent);

            return true;
        }
        else if (id == android.R.id.home){
            // The Up arrow ends the screen with RESULT_CANCELED, then falls through to
            // super.onOptionsItemSelected instead of returning true.
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    //region Initialization
    private void initialize(){
        // Order matters: views must be found before setupCalendar writes to them, and extras must
        // be read before downloadReport builds its URL from storeDetail or userDetail.
        getReferences();
        readIntentExtras();
        setupCalendar();
        downloadReport();
    }

    private void getReferences(){
        compactCalendar = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        tvYear = (TextView) findViewById(R.id.tvYear);
        rvVisit = (RecyclerView) findViewById(R.id.rvVisit);
    }

    private void readIntentExtras(){
        Bundle extras = getIntent().getExtras();

        if(extras != null){
            // This flag decides how the "detail" parcel is read; a missing key reads as false, so
            // the parcel is then treated as a user.
            isStore = extras.getBoolean("isStore");

            if(isStore){
                storeDetail = extras.getParcelable("detail");
                getSupportActionBar().setTitle(storeDetail.name);
            }
            else {
                userDetail = extras.getParcelable("detail");
                getSupportActionBar().setTitle(userDetail.name);
            }
        }
    }

    private void setupCalendar(){
        // The labels start at the current month because the calendar opens there; onMonthScroll
        // updates them afterwards.
        Calendar currentCalendar = Calendar.getInstance();
        tvMonth.setText(DateFormat.dateToString(currentCalendar.getTime(), "MMMM"));
        tvYear.setText(DateFormat.dateToString(currentCalendar.getTime(), "yyyy"));

        compactCalendar.setUseThreeLetterAbbreviation(true);
        // With first-day selection off, scrolling alone never fills the visit list; only a day tap
        // does.
        compactCalendar.shouldSelectFirstDayOfMonthOnScroll(false);
        compactCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                getVisitOfDay(dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Rebinding clears the visit list and switches selectedMonthItem to the new month
                // before the labels change.
                bindCalendarData(firstDayOfNewMonth);
                tvMonth.setText(DateFormat.dateToString(firstDayOfNewMonth, "MMMM"));
                tvYear.setText(DateFormat.dateToString(firstDayOfNewMonth, "yyyy"));
            }
        });
    }
    //endregion

    //region Calendar
    private void bindCalendarData(Date currentMonth){
        // Does nothing until the report has loaded; otherwise it picks the month entry, resets
        // selectedMonthItem, clears the list and adds at most one red event per visited day.
        if(reportList == null || reportList.size() == 0)
            return;

        selectedMonthItem = null;
        MonthlyReportItem currentMonthItem = null;

        for (MonthlyReportItem item : reportList){
            // The entry's month must equal the shown month rendered as "MMM yyyy", a three-letter
            // month and four-digit year. matches is a regex test, but letters, digits and a space
            // match only themselves, so it acts as equality; the first matching entry wins.
            if(!item.month.matches(DateFormat.dateToString(currentMonth, "MMM yyyy")))
                continue;

            currentMonthItem = item;
            selectedMonthItem = currentMonthItem;
            break;
        }

        //Clear list of visits
        bindVisitList(null);

        if(currentMonthItem == null || currentMonthItem.storeUserList == null || currentMonthItem.storeUserList.size() == 0)
            return;

        // End day of the previous visit as "dd MM yyyy", so a run of visits ending on the same day
        // adds one event.
        String previousDate = null;

        for (ReportStoreUserItem visit : currentMonthItem.storeUserList){
            // Trace: visits A and B end on one day and C on the next. A sees previousDate empty
            // and adds an event, B matches previousDate and is skipped, C differs and adds its
            // own. Days already holding an event from an earlier bind are skipped by the getEvents
            // check, so scrolling back and forth adds no duplicate markers.
            if(StringHelper.isNullOrEmpty(previousDate) || !previousDate.matches(DateFormat.dateToString(DateFormat.stringToDate(visit.endTime, "dd MMM yyyy HH:mm"), "dd MM yyyy"))){
                //Event has certain format -> dd MM yyyy
                List<Event> listEvents = compactCalendar.getEvents(DateFormat.stringToDate(visit.endTime, "dd MMM yyyy HH:mm"));

                if(listEvents != null && listEvents.size() != 0)
                    continue;

                // The event's time is the visit's endTime parsed with "dd MMM yyyy HH:mm", in
                // milliseconds, and its label is the visit name.
                Event event = new Event(Color.RED, DateFormat.stringToDate(visit.endTime, "dd MMM yyyy HH:mm").getTime(), visit.name);
                compactCalendar.addEvent(event, true);
            }

            // Updated for every visit, skipped ones included, so each comparison is with the
            // immediately preceding visit.
            previousDate = DateFormat.dateToString(DateFormat.stringToDate(visit.endTime, "dd MMM yyyy HH:mm"), "dd MM yyyy");
        }
    }

    private void getVisitOfDay(Date day){
        // Only the selected month's visits are searched, so a tap on a day outside it, or a month
        // without data, gives an empty list.
        if(selectedMonthItem == null || selectedMonthItem.storeUserList == null || selectedMonthItem.storeUserList.size() == 0) {
            bindVisitList(null);
            return;
        }

        // Stays null when no visit matches, so the adapter then receives null rather than an empty
        // list.
        ArrayList<ReportStoreUserItem> dayVisitList = null;

        for (ReportStoreUserItem visit : selectedMonthItem.storeUserList){
            // Day markers come from endTime, but the list matches the tapped day, as "dd MMM
            // yyyy", anywhere inside startTime.
            if(!visit.startTime.contains(DateFormat.dateToString(day, "dd MMM yyyy")))
                continue;

            if (dayVisitList == null) dayVisitList = new ArrayList<>();
            dayVisitList.add(visit);
        }

        bindVisitList(dayVisitList);
    }

    private void bindVisitList(ArrayList<ReportStoreUserItem> list) {
        // The first call sets the layout manager and creates the adapter with this activity as
        // selection listener; later calls only pass the new list to updateList.
        if(adapter == null) {
            rvVisit.setLayoutManager(new LinearLayoutManager(rvVisit.getContext()));
            rvVisit.setHasFixedSize(true);
            adapter = new CalendarVisitRecyclerAdapter(list, this);
            rvVisit.setAdapter(adapter);
        }
        else {
            adapter.updateList(list);
        }
    }
    //endregion

    //region Download Report
    private void downloadReport(){
        // When offline an alert is shown and no request is made, so reportList stays null and the
        // calendar stays unmarked.
        if(!ConnectionHelper.isConnected(getApplicationContext())){
            showAlert(getResources().getString(R.string.offline));
            return;
        }

        showLoading(true);

        // Query parameters: the logged-in user's session, the store or user id, and store=1 for a
        // store or 0 for a user.
        String URL = SharedResources.serverUrl + "reports.svc/getMonthlyReport/?s=" + SharedResources.user.session + "&id=" + (isStore ? storeDetail.id : userDetail.id) + "&store=" + String.valueOf((isStore ? 1 : 0));
        ClientDownloadAsync clientDownloadAsync = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
            @Override
            public void onDownloadCompleted(String result) {
                // A null or empty response counts as a server error; loading is hidden here
                // because deserializeReport, which hides it on the other path, is not called.
                if(!StringHelper.isNullOrEmpty(result)){
                    deserializeReport(result);
                }
                else {
                    showAlert("Server error");
                    showLoading(false);
                }
            }
        });

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing on the serial default.
        clientDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL);
    }

    private void deserializeReport(String result){
        // Each parse step catches its JSONException and keeps its default (null, false or ""), so
        // a malformed piece falls into the next failure branch instead of throwing.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonObject != null){
            boolean success = false;

            try {
                // A missing or non-boolean "success" leaves false, which is handled as an API
                // error.
                success = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(success){
                String reportJSON = "";
                try {
                    reportJSON = jsonObject.getString("reportList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(!StringHelper.isNullOrEmpty(reportJSON)){
                    Type type = new TypeToken<ArrayList<MonthlyReportItem>>(){}.getType();
                    Gson gson = new Gson();
                    reportList = gson.fromJson(reportJSON, type);

                    // The first bind uses today, matching the month the calendar opens on, and
                    // shows today's visits; runOnUiThread is used because both steps touch views.
                    if(reportList != null && reportList.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindCalendarData(Calendar.getInstance().getTime());
                                getVisitOfDay(Calendar.getInstance().getTime());
                            }
                        });
                    }
                }
            }
            else {
                // The server's error text comes from AlertHelper.getAPIError; confirming the
                // dialog closes the screen with RESULT_CANCELED.
                SelectionAlertHelper.showSuccessfulAlert(CalendarActivity.this, "Error", AlertHelper.getAPIError(jsonObject), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }
        }
        else
            showAlert("Server error");

        // Reached on every path through this method, so the overlay hides whether parsing
        // succeeded or not.
        showLoading(false);
    }
    //endregion

    //region Utility
    private void showAlert(final String message){
        // Posting to the UI thread lets the download callback call this from whatever thread it
        // runs on; showLoading does the same.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message, CalendarActivity.this);
            }
        });

    }

    private void showLoading(final boolean state){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(state ? View.VISIBLE : View.GONE);
            }
        });

    }
    //endregion


    public void onBtnPreviousMonthClicked(View view){
        // Public with a single View parameter, the form Android needs for a click handler named in
        // layout XML; the next-month handler has the same form.
        compactCalendar.showPreviousMonth();
    }

    public void onBtnNextMonthClicked(View view) {
        compactCalendar.showNextMonth();
    }

    @Override
    public void onStoreUserSelected(ReportStoreUserItem selectedItem) {
        // Opens the report form for the picked visit, passing its id and name as extras.
        Intent intent = new Intent(getApplicationContext(), VisitReportFormActivity.class);
        intent.putExtra("visitId", selectedItem.id);
        intent.putExtra("name", selectedItem.name);
        startActivity(intent);
    }
}
