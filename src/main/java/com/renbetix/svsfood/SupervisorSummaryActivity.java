/*
 * Shows a monthly summary report for either one store or one user, chosen by the intent extras. On
 * creation it finds the views, reads which subject to report on, sets the month header to the
 * current month and requests the summary from the server through ClientDownloadAsync on the thread
 * pool executor. The response is parsed into reportList, a list of per-month reports, and the
 * report whose monthId matches the month on screen is handed to one adapter that is created on
 * first use and reused afterwards. Scrolling the calendar updates the header and rebinds the list
 * for the new month. Loading and alert changes from the download callback go through
 * runOnUiThread.
 */
package com.renbetix.svsfood;

import adapter.SummaryReportRecyclerAdapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.ReportUserItem;
import datacontract.StoreItem;
import datacontract.SummaryItem;
import datacontract.SummaryReportItem;

import helper.SharedResources;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.ClientDownloadAsync;
import calvevo.utilityhelper.ConnectionHelper;
import calvevo.utilityhelper.DateFormat;
import calvevo.utilityhelper.StringHelper;

public class SupervisorSummaryActivity extends AppCompatActivity {
    //Data
    private ReportUserItem userDetail;
    /**
     * Only one of storeDetail and userDetail is filled, picked by isStore, and downloadSummary
     * reads the same one for the request id.
     */
    private StoreItem storeDetail;
    private boolean isStore;
    /**
     * Null until a successful download; each item covers one month, keyed by its monthId in the
     * form "yyyy_MM".
     */
    private ArrayList<SummaryReportItem> reportList;
    /**
     * Built on the first bind and then reused, so later months only swap its data.
     */
    private SummaryReportRecyclerAdapter adapter;

    //UI
    private CompactCalendarView compactCalendar;
    private TextView tvMonth;
    private TextView tvYear;
    private RecyclerView rvSummary;
    private FrameLayout flLoading;

    //Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Enable back button on toolbar
        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The calendar menu button just closes this screen, while the home arrow also sets
        // RESULT_CANCELED first.
        switch (item.getItemId())
        {
            case R.id.btnCalendar:
                finish();
                return true;
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //Initialization
    private void initialize()
    {
        // The order matters: setupCalendar needs the view references, and downloadSummary builds
        // its URL from the detail read from the extras.
        getReferences();
        readIntentExtras();
        setupCalendar();
        downloadSummary();
    }

    private void getReferences()
    {
        compactCalendar = (CompactCalendarView)findViewById(R.id.compactcalendar_view);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        tvYear = (TextView) findViewById(R.id.tvYear);
        rvSummary = (RecyclerView) findViewById(R.id.rvSummary);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
    }

    private void readIntentExtras()
    {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // A missing flag counts as false, so "detail" is then read as a user.
            isStore = bundle.getBoolean("isStore", false);

            if (isStore) {
                storeDetail = bundle.getParcelable("detail");
                getSupportActionBar().setTitle(storeDetail.name);
            }
            else {
                userDetail = bundle.getParcelable("detail");
                getSupportActionBar().setTitle(userDetail.name);
            }
        }
    }

    private void setupCalendar()
    {
        Calendar today = Calendar.getInstance();

        // The header starts on today's month, which matches the month that deserializeSummary
        // binds after the download.
        tvMonth.setText(DateFormat.dateToString(today.getTime(), "MMMM"));
        tvYear.setText(DateFormat.dateToString(today.getTime(), "yyyy"));

        compactCalendar.setUseThreeLetterAbbreviation(true);
        compactCalendar.shouldSelectFirstDayOfMonthOnScroll(false);
        compactCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                tvMonth.setText(DateFormat.dateToString(firstDayOfNewMonth, "MMMM"));
                tvYear.setText(DateFormat.dateToString(firstDayOfNewMonth, "yyyy"));

                // If this runs before the download finishes, reportList is still null and the list
                // is left as it was.
                bindCalendarData(firstDayOfNewMonth);
            }
        });
    }

    private void bindCalendarData(Date selectedDate)
    {
        // With no reports at all the list keeps what it showed before; with reports but no match
        // for the month, it is cleared to null below.
        if (reportList != null && reportList.size() > 0) {
            SummaryReportItem summary = null;

            for (SummaryReportItem report : reportList) {
                // Builds the month key from the date and compares it as a regex against monthId;
                // digits and '_' have no special meaning, so this is a full string match, e.g. a
                // date in March gives "YYYY_03" and picks the report whose monthId is exactly
                // that.
                if (report.monthId.matches(DateFormat.dateToString(selectedDate, "yyyy_MM"))) {
                    summary = report;
                    break;
                }
            }

            // A month with no report passes null, so the adapter gets no items for that month.
            bindSummaryList(summary != null ? summary.summaryList : null);
        }
    }

    private void bindSummaryList(ArrayList<SummaryItem> summaryList)
    {
        // The first call sets up the layout manager and creates the adapter; every later call only
        // hands the new list to updateList.
        if (adapter == null) {
            rvSummary.setLayoutManager(new LinearLayoutManager(rvSummary.getContext()));
            // Tells RecyclerView that changes to the items do not change its own size, so it can
            // skip re-measuring itself.
            rvSummary.setHasFixedSize(true);
            adapter = new SummaryReportRecyclerAdapter(summaryList);
            rvSummary.setAdapter(adapter);
        }
        else
            adapter.updateList(summaryList);
    }

    //Download
    private void downloadSummary()
    {
        // When offline no request is sent and the loading overlay is never shown, only the offline
        // alert.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            // Shown before the request starts and hidden again on every completion path, either in
            // the callback or at the end of deserializeSummary.
            showLoading(true);

            ClientDownloadAsync task = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String response) {
                    if (!StringHelper.isNullOrEmpty(response)) {
                        deserializeSummary(response);
                    }
                    else {
                        showAlert("Server error");
                        showLoading(false);
                    }
                }
            });
            // The query carries the session token, the store or user id, and store=1 or 0 so the
            // server knows which kind of id it got.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    SharedResources.serverUrl + "reports.svc/getsummaryreport/?s=" + SharedResources.user.session
                    + "&id=" + (isStore ? storeDetail.id : userDetail.id)
                    + "&store=" + String.valueOf(isStore ? 1 : 0));
        }
        else {
            showAlert(getResources().getString(R.string.offline));
        }
    }

    //Convert to objects
    private void deserializeSummary(String response)
    {
        // Bad JSON is logged and leaves jObj null, which ends in the "Server error" alert.
        JSONObject jObj = null;

        try {
            jObj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObj != null)
        {
            boolean success = false;

            // A missing or non-boolean "success" leaves it false, so the response is handled as an
            // API error.
            try {
                success = jObj.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success)
            {
                // A missing "reportList" leaves this empty, so nothing is parsed and the list
                // stays unchanged.
                String reports = "";

                try {
                    reports = jObj.getString("reportList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(reports)) {
                    // The anonymous TypeToken subclass keeps the generic element type at runtime,
                    // so Gson builds SummaryReportItem objects instead of generic maps.
                    Type listType = new TypeToken<ArrayList<SummaryReportItem>>(){}.getType();
                    reportList = new Gson().fromJson(reports, listType);

                    if (reportList != null && reportList.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first bind uses today's date, the same month that
                                // setupCalendar put in the header.
                                bindCalendarData(Calendar.getInstance().getTime());
                            }
                        });
                    }
                }
            }
            else {
                String err = AlertHelper.getAPIError(jObj);
                showAlert(err);
            }
        }
        else
            showAlert("Server error");

        // Runs whether parsing succeeded or failed, so the loading overlay is always hidden once a
        // response was received.
        showLoading(false);
    }

    //Alert
    private void showAlert(final String message)
    {
        // Posted to the UI thread so both the download callback and the parsing code can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message, SupervisorSummaryActivity.this);
            }
        });
    }

    //Loading
    private void showLoading(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE, not INVISIBLE, so the hidden overlay takes no space in the layout.
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    //Click action
    public void onBtnPreviousMonthClicked(View view) {
        // Only moves the calendar; the header and the list are updated by the listener's
        // onMonthScroll.
        compactCalendar.showPreviousMonth();
    }

    public void onBtnNextMonthClicked(View view) {
        compactCalendar.showNextMonth();
    }

}
