/*
 * Shows the answers of one survey form for a store visit and sends the person's choice back to the
 * activity that started it. Intent extras supply the form result, labels, visit id and two flags.
 * In clock-out mode the list is only for review: tapping an item opens LastRecordActivity, and
 * there is no Submit button. Otherwise, tapping an item returns its index for editing. Submit,
 * shown only when the form is complete, marks the form done, saves it into its visit in
 * preferences and returns it.
 */
package com.renbetix.svsfood;

import adapter.SurveySummaryRecyclerAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.SurveyFormResultItem;
import datacontract.SurveyResultItem;
import datacontract.VisitItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import calvevo.utilityhelper.DateFormat;

public class SummaryActivity extends AppCompatActivity implements SurveySummaryRecyclerAdapter.OnSurveySummarySelectionListener {
    /** Variable */
    private String formName, storeName, visitId;
    /**
     * isClockout switches between review-only and edit-or-submit behaviour, and isComplete matters
     * only when isClockout is false.
     */
    private boolean isClockout, isComplete;
    /** Object */
    private SurveyFormResultItem formResult;
    /** TextView */
    private TextView tvStore, tvForm;
    /** RecyclerView */
    private RecyclerView rvSurvey;
    /** Button */
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            // Up returns RESULT_CANCELED, which the caller can tell apart from an item tap or a
            // submit, since both of those return RESULT_OK with an isSubmit extra.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /** Survey item selected listener */
    @Override
    public void onSurveySummarySelected(SurveyResultItem detail, int index) {
        // Outside clock-out, the caller gets isSubmit false and the index passed by the adapter,
        // and this screen closes.
        if (!isClockout)
        {
            Intent intent = new Intent();
            intent.putExtra("isSubmit", false);
            intent.putExtra("index", index);
            setResult(RESULT_OK, intent);
            finish();
        }
        else
        {
            Intent intent = new Intent(getApplicationContext(), LastRecordActivity.class);
            intent.putExtra("surveyResult", detail);
            startActivity(intent);
        }
    }

    /** Button Submit clicked */
    public void onBtnSubmitClicked(View view)
    {
        // In clock-out mode the button is already hidden, and this guard also makes a click do
        // nothing.
        if (!isClockout)
        {
            // Status 1 is set on the returned copy here, and storeVisit sets it on the stored copy
            // as well.
            formResult.status = 1;
            // The device copy of the visit is updated before the result is returned and the screen
            // closes.
            storeVisit();

            Intent intent = new Intent();
            intent.putExtra("detail", formResult);
            intent.putExtra("isSubmit", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /** Initialize */
    private void initialize()
    {
        getReferences();
        readIntentExtras();
    }

    /** Get all references */
    private void getReferences()
    {
        tvStore = (TextView) findViewById(R.id.tvStore);
        tvForm = (TextView) findViewById(R.id.tvForm);
        rvSurvey = (RecyclerView) findViewById(R.id.rvSurvey);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    /** Get data from previous activity */
    private void readIntentExtras()
    {
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is bound and formResult stays null.
        if (extras != null)
        {
            formName = extras.getString("form", "");
            formResult = extras.getParcelable("surveyForm");
            storeName = extras.getString("storeName", "");
            visitId = extras.getString("visitId", "");
            isClockout = extras.getBoolean("isClockout", false);
            isComplete = extras.getBoolean("isComplete", false);

            bindData();
        }
    }

    /** Bind data to UI */
    private void bindData()
    {
        tvStore.setText(storeName);
        tvForm.setText(formName);

        // Net effect: the button is hidden in clock-out mode, and otherwise it is shown only when
        // isComplete is true.
        btnSubmit.setVisibility(isClockout ? View.GONE : View.VISIBLE);
        if (!isClockout)
            btnSubmit.setVisibility(isComplete ? View.VISIBLE : View.GONE);

        // With no result, or an empty answer list, the RecyclerView gets no adapter and stays
        // empty.
        if (formResult != null && formResult.resultList != null && formResult.resultList.size() > 0)
        {
            rvSurvey.setLayoutManager(new LinearLayoutManager(rvSurvey.getContext()));
            rvSurvey.setHasFixedSize(true);

            SurveySummaryRecyclerAdapter adapter = new SurveySummaryRecyclerAdapter(formResult.resultList, formResult.isOptional, isClockout,this);
            rvSurvey.setAdapter(adapter);
        }
    }

    /** Save the form result into its visit on the device */
    private void storeVisit()
    {
        // Add end time
        formResult.endTime = DateFormat.dateToString(new Date(), "yyyy/MM/dd HH:mm:ss");

        // Get visits from device
        boolean isInsert = false;
        // Visits are stored as one JSON array under svsVisitKey in the same "svsAppKey"
        // preferences file the splash screen uses.
        SharedPreferences prefs = getSharedPreferences("svsAppKey", Context.MODE_PRIVATE);
        String rawList = prefs.getString("svsVisitKey", "");

        // Deserialize visit list
        Type type = new TypeToken<ArrayList<VisitItem>>(){}.getType();
        Gson gson = new Gson();
        ArrayList<VisitItem> deviceVisitList = gson.fromJson(rawList, type);

        VisitItem selectedVisit = null;
        // Find selected visit
        for (VisitItem visit : deviceVisitList) {
            // String.matches treats visitId as a regular expression that must match the whole id.
            if (visit.id.matches(visitId))
            {
                selectedVisit = visit;
                break;
            }
        }

        if (selectedVisit.formList != null && selectedVisit.formList.size() > 0)
        {
            for (SurveyFormResultItem result : selectedVisit.formList) {
                // An entry with the same form id is updated in place with the end time, status 1
                // and answers. Otherwise the form is appended, so a first submit adds it and a
                // later one overwrites it.
                if (result.id.matches(formResult.id))
                {
                    result.endTime = formResult.endTime;
                    result.status = 1;
                    result.resultList = formResult.resultList;
                    isInsert = true;
                    break;
                }
            }
            if (!isInsert) {
                selectedVisit.formList.add(formResult);
            }
        }
        else
        {
            // A visit with no form list gets a new list holding just this form.
            selectedVisit.formList = new ArrayList<>();
            selectedVisit.formList.add(formResult);
        }

        // Update visits in device
        rawList = new Gson().toJson(deviceVisitList, type);
        prefs.edit().putString("svsVisitKey", rawList).apply();
    }
}
