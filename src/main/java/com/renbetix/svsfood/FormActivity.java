/*
 * Shows the checklist forms for one store visit and routes the user to a survey, a summary or the
 * clock-out screen. Forms are read as Gson JSON from shared preferences under svsFormKey, and
 * visits from svsVisitKey in the same preferences file. An incoming visit is reloaded from that
 * stored list and its saved results copy their status onto the matching forms; a visit that was
 * not passed in is created and saved first. With no stored forms the activity goes straight to
 * clock-out. Returning survey results update both the visit's in-memory result list and the row's
 * status, and the clock-out button works only when isValidated accepts the stored visit.
 */
package com.renbetix.svsfood;

import adapter.FormRecyclerAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.FormItem;
import datacontract.SurveyFormResultItem;
import datacontract.VisitItem;

import helper.SelectionAlertHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.DateFormat;
import calvevo.utilityhelper.StringHelper;

public class FormActivity extends AppCompatActivity implements FormRecyclerAdapter.OnFormSelectionListener {
    private static final String FORM_KEY = "svsFormKey";
    private TextView tvStore;
    private RecyclerView rvForm;
    private Button btnClockOut;
    private LinearLayout llClockout;
    /**
     * When true the screen is read-only: the clock-out button and its container are hidden, and
     * tapping a form opens its summary instead of the questions.
     */
    private boolean isClockout;
    /**
     * visitDetail is set only when the reloaded visit has status 1, and it is what the Regular
     * Checklist row opens. selectedVisitItem is filled by isValidated from the stored list, and it
     * is what the clock-out button sends.
     */
    private VisitItem visitDetail,selectedVisitItem;
    private double userLatitude, userLongitude, storeLatitude, storeLongitude;
    private String storeId, storeName;
    private FormRecyclerAdapter adapter;
    private ArrayList<FormItem> formList;
    /**
     * The two codes only need to differ from each other, because onActivityResult branches on
     * them.
     */
    private static final int REQUEST_SURVEY = 152, REQUEST_CLOCK_OUT = 463;
    private VisitItem visitItem;
    /**
     * currentIndex is the visit's position in the stored visit list (0 right after storeVisit) and
     * is passed to QuestionActivity. selectedIndex is the row that launched the pending survey,
     * and its status is set when the result returns.
     */
    private int currentIndex,selectedIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation reports RESULT_CANCELED, so the caller sees no completed clock-out.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters. Views must exist before readIntentExtras binds them, and getOfflineForm
     * needs the visit and store fields that readIntentExtras reads.
     */
    private void initialize() {
        getReferences();
        readIntentExtras();
        getOfflineForm();
    }

    private void getReferences() {
        tvStore = findViewById(R.id.tvStore);
        rvForm = findViewById(R.id.rvForm);
        btnClockOut = findViewById(R.id.btnClockOut);
        llClockout = findViewById(R.id.llClockout);
    }

    private void readIntentExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras fall back to false, 0.0 coordinates and empty strings. With no bundle
            // at all, none of these fields is set and bindData is not called.
            isClockout = b.getBoolean("isClockout", false);
            userLatitude = b.getDouble("latitude", 0.00);
            userLongitude = b.getDouble("longitude", 0.00);
            storeId = b.getString("storeId", "");
            storeName = b.getString("storeName", "");
            storeLatitude = b.getDouble("storeLatitude", 0.00);
            storeLongitude = b.getDouble("storeLongitude", 0.00);
            visitItem = b.getParcelable("visitDetail");
            bindData();
        }
    }

    private void bindData() {
        tvStore.setText(storeName);
        btnClockOut.setVisibility(isClockout ? View.GONE : View.VISIBLE);
        llClockout.setVisibility(isClockout ? View.GONE : View.VISIBLE);
    }

    private void getOfflineForm() {
        SharedPreferences sharedPreferences = getSharedPreferences("svsAppKey", MODE_PRIVATE);
        // A missing key yields the empty default and takes the skipToClockout path below.
        String object = sharedPreferences.getString(FORM_KEY, "");
        if (!StringHelper.isNullOrEmpty(object)) {
            Type type = new TypeToken<ArrayList<FormItem>>() {}.getType();
            Gson gson = new Gson();
            formList = gson.fromJson(object, type);
            if (formList != null && formList.size() > 0) {
                if (visitItem != null) {
                    // getOfflineVisit swaps visitItem for the stored visit with the same id, so
                    // the statuses copied below come from persisted results rather than the
                    // intent's parcel.
                    getOfflineVisit(visitItem.id);
                    if (visitItem.formList != null && visitItem.formList.size() > 0) {
                        for (SurveyFormResultItem visitForm : visitItem.formList) {
                            for (FormItem formItem : formList) {
                                // String.matches treats formItem.id as a regular expression, so
                                // this acts as an exact comparison only while ids contain no regex
                                // metacharacters. The first matching form takes the status, then
                                // the search stops.
                                if (visitForm.id.matches(formItem.id)) {
                                    formItem.status = visitForm.status;
                                    break;
                                }
                            }
                        }
                    }
                    // A visit with status 1 gets a synthetic "Regular Checklist" row at index 0
                    // with no surveyList, which shifts every real form down one position.
                    // onFormSelected recognises that row by its name.
                    if (visitItem.status == 1) {
                        visitDetail = visitItem;
                        FormItem newItem = new FormItem();
                        newItem.name = "Regular Checklist";
                        formList.add(0, newItem);
                    }
                } else {
                    // The new visit is saved before the list is bound, so later survey results
                    // have a visit id to attach to.
                    createVisit();
                }
                bindForm();
            } else {
                skipToClockout();
            }
        } else {
            skipToClockout();
        }

    }

    private void getOfflineVisit(String visitId) {
        boolean hasVisit = false;
        SharedPreferences sharedPreferences = getSharedPreferences("svsAppKey", MODE_PRIVATE);
        String object = sharedPreferences.getString("svsVisitKey", "");
        Type type = new TypeToken<ArrayList<VisitItem>>() {}.getType();
        Gson gson = new Gson();
        // When nothing is stored or Gson yields null, the loop condition skips the search and the
        // not-found alert follows.
        ArrayList<VisitItem> visitList = gson.fromJson(object, type);

        for (int i = 0; visitList != null && i < visitList.size(); i++) {
            VisitItem item = visitList.get(i);
            // The first stored visit with a matching id wins, and its position becomes
            // currentIndex.
            if (item.id.matches(visitId)) {
                visitItem = item;
                currentIndex = i;
                hasVisit = true;
                break;
            }
        }
        if (!hasVisit) {
            // The alert only finishes the activity when its button is tapped. This method returns
            // at once, and the caller carries on with the unchanged visitItem.
            SelectionAlertHelper.showSuccessfulAlert(this,
                    "Error",
                    "Visit not found. Please refresh and try again",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
        }
    }

    private void bindForm() {
        rvForm.setLayoutManager(new LinearLayoutManager(rvForm.getContext()));
        rvForm.setHasFixedSize(true);
        // The adapter holds this activity as its selection listener, so row taps arrive in
        // onFormSelected.
        adapter = new FormRecyclerAdapter(formList, this);
        rvForm.setAdapter(adapter);
    }

    private void createVisit() {
        visitItem = new VisitItem();
        // The random UUID string is the local id that getOfflineVisit, isValidated and
        // QuestionActivity later use to find this visit.
        visitItem.id = UUID.randomUUID().toString();
        visitItem.storeId = storeId;
        visitItem.storeName = storeName;
        visitItem.startLatitude = userLatitude;
        visitItem.startLongitude = userLongitude;
        // This is the same "yyyy/MM/dd HH:mm:ss" pattern that LastRecordActivity parses for survey
        // dates.
        visitItem.startTime = DateFormat.dateToString(new Date(), "yyyy/MM/dd HH:mm:ss");
        visitItem.status = 0;
        visitItem.rating = -2;
        visitItem.storeLatitude = storeLatitude;
        visitItem.storeLongitude = storeLongitude;

        storeVisit(visitItem);
    }

    private void storeVisit(VisitItem visit) {
        ArrayList<VisitItem> list = null;
        SharedPreferences sharedPreferences = getSharedPreferences("svsAppKey", MODE_PRIVATE);
        String object = sharedPreferences.getString("svsVisitKey", "");

        Type type = new TypeToken<ArrayList<VisitItem>>() {}.getType();
        if (!StringHelper.isNullOrEmpty(object)) {
            Gson gson = new Gson();
            list = gson.fromJson(object, type);
            if (list == null) {
                list = new ArrayList<>();
            }
        } else {
            list = new ArrayList<>();
        }

        // The newest visit goes to the front, so currentIndex 0 points at it. With five already
        // stored, the list grows to 6 and the entry at index 5, the oldest, is dropped.
        list.add(0, visit);
        currentIndex = 0;

        // keep only the latest 5 visits
        if (list.size() > 5) {
            list.remove(list.size() - 1);
        }

        Gson gson = new Gson();
        String json = gson.toJson(list, type);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putString("svsVisitKey", json).apply();
    }

    /**
     * This guarantees ClockoutActivity receives a visit, either reloaded or freshly created. The
     * activity finishes right after launching, so the form list is never shown on this path, and
     * the clock-out's result goes on to this activity's caller.
     */
    private void skipToClockout() {
        // The visit is always resolved before the Intent is built, because visitItem's store
        // coordinates are read right below.
        if (visitItem != null) {
            getOfflineVisit(visitItem.id);
        } else {
            createVisit();
        }
        Intent intent = new Intent(this.getApplicationContext(),ClockoutActivity.class);
        intent.putExtra("detail", visitItem);
        intent.putExtra("isClockout",isClockout);
        intent.putExtra("latitude", visitItem.storeLatitude);
        intent.putExtra("longitude", visitItem.storeLongitude);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * runOnUiThread lets this be called from any thread.
     */
    private void showAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message,FormActivity.this);
            }
        });
    }

    private void showErrorAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectionAlertHelper.showSuccessfulAlert(FormActivity.this,
                        "Error",
                        message,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Looks up the stored copy of the current visit by id. It returns true only when that copy's
     * result count equals formList's size and every result has status 1. For example, 3 form rows
     * with 3 stored results all at status 1 pass, while 2 results fail. A matching visit with no
     * results fails. If nothing is stored or no id matches, it returns true and selectedVisitItem
     * keeps its previous value, which may be null.
     */
    private boolean isValidated() {
        SharedPreferences sharedPreferences = getSharedPreferences("svsAppKey", MODE_PRIVATE);
        String object = sharedPreferences.getString("svsVisitKey", "");
        if (!StringHelper.isNullOrEmpty(object)) {
            Type lastType = new TypeToken<ArrayList<VisitItem>>() {}.getType();
            Gson gson = new Gson();
            ArrayList<VisitItem> lastList = gson.fromJson(object, lastType);
            if (lastList != null && lastList.size() > 0) {
                for (VisitItem item: lastList) {
                    if (item.id.matches(visitItem.id)) {
                        selectedVisitItem = item;
                        if (item.formList != null && item.formList.size() >= 1) {
                            if (item.formList.size() != formList.size()) { //new form added
                                return false;
                            }
                            for (SurveyFormResultItem form: item.formList) {
                                if (form.status != 1) { //not yet complete
                                    return false;
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Merges one survey result into visitItem.formList by id. A match has its status and
     * resultList replaced; otherwise the result is appended, and a null or empty list is started
     * fresh. This method changes only the in-memory visit, while isValidated reads the stored
     * copy.
     */
    private void updateResultForm(SurveyFormResultItem resultForm) {
        if (visitItem.formList != null && visitItem.formList.size() > 0) {
            boolean hasForm = false;
            for (SurveyFormResultItem form: visitItem.formList) {
                if (form.id.matches(resultForm.id)) {
                    form.status = resultForm.status;
                    form.resultList = resultForm.resultList;
                    hasForm = true;
                    break;
                }
            }
            if (!hasForm) {
                visitItem.formList.add(resultForm);
            }
        } else {
            visitItem.formList = new ArrayList<>();
            visitItem.formList.add(resultForm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SURVEY) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int completedStatus = bundle.getInt("status");
                    SurveyFormResultItem resultForm = bundle.getParcelable("detail");
                    updateResultForm(resultForm);

                    // Statuses 1 and 2 are copied onto the row that launched the survey. Any other
                    // value leaves the row as it was, although the result was still merged above.
                    switch (completedStatus) {
                        case 1:
                            formList.get(selectedIndex).status = 1;
                            adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            formList.get(selectedIndex).status = 2;
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        } else if (requestCode == REQUEST_CLOCK_OUT) {
            // A successful clock-out is passed on to this activity's caller. A cancel keeps the
            // form list open.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onFormSelected(FormItem item, int index) {
        // Rows with questions go to the survey or the summary. Rows without questions, including
        // the synthetic Regular Checklist row, are handled in the else branch.
        if (item.surveyList != null && item.surveyList.size() > 0) {
            SurveyFormResultItem selectedResult = null;
            // The earlier result for this form, if there is one, is sent as "result". It stays
            // null when the visit has none.
            if (visitItem.formList != null && visitItem.formList.size() > 0) {
                for (SurveyFormResultItem resultItem : visitItem.formList) {
                    if (item.id.matches(resultItem.id)) {
                        selectedResult = resultItem;
                        break;
                    }
                }
            }

            if (!isClockout) {
                selectedIndex = index;
                Intent intent = new Intent(this.getApplicationContext(), QuestionActivity.class);
                intent.putExtra("detail", item);
                intent.putExtra("storeId", storeId);
                intent.putExtra("storeName", storeName);
                intent.putExtra("visitId", visitItem.id);
                intent.putExtra("result", selectedResult);
                intent.putExtra("currentIndex", currentIndex);
                startActivityForResult(intent, REQUEST_SURVEY);
            } else {
                // In clock-out mode only forms that already have a result can be opened.
                if (selectedResult != null) {
                    Intent summaryIntent = new Intent(getApplicationContext(), SummaryActivity.class);
                    summaryIntent.putExtra("form", item.name);
                    summaryIntent.putExtra("surveyForm",selectedResult);
                    summaryIntent.putExtra("storeName",visitItem.storeName);
                    summaryIntent.putExtra("isClockout",true);
                    startActivity(summaryIntent);
                } else {
                    showAlert("Selected checklist did not complete during clock out");
                }

            }
        } else {
            // The synthetic row is recognised by its name alone, so any question-less form with
            // this exact name also opens ClockoutActivity, passing visitDetail.
            if (item.name.equals("Regular Checklist")) {
                System.out.println("Regular");
                Intent intent = new Intent(this.getApplicationContext(), ClockoutActivity.class);
                intent.putExtra("detail",visitDetail);
                intent.putExtra("isClockout",true);
                intent.putExtra("isImageUrl",true);
                startActivity(intent);
            }
            else {
                showAlert("Survey question not found for the selected checklist");
            }
        }
    }

    public void onBtnClockOutClicked(View view) {
        // The stored visit found by isValidated, not the in-memory visitItem, is sent to
        // ClockoutActivity. Only the coordinates come from visitItem.
        if (isValidated()) {
            Intent intent = new Intent(this.getApplicationContext(),ClockoutActivity.class);
            intent.putExtra("detail", selectedVisitItem);
            intent.putExtra("latitude", visitItem.storeLatitude);
            intent.putExtra("longitude", visitItem.storeLongitude);
            startActivityForResult(intent, REQUEST_CLOCK_OUT);
        } else {
            showAlert("Please complete all checklist to clock out");
        }
    }
}
