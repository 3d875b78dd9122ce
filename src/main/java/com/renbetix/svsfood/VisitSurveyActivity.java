/*
 * Shows the answers saved for one survey form of a visit. The form and the store name come from
 * the extras; if the form has results, the name, start time, form name and result list are shown,
 * otherwise an error dialog closes the screen when dismissed. Tapping a result opens
 * LastRecordActivity with that result and the form's start time.
 */
package com.renbetix.svsfood;

import adapter.VisitResultRecyclerAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import datacontract.VisitSurveyFormItem;
import datacontract.VisitSurveyResultItem;

import helper.SelectionAlertHelper;

import calvevo.utilityhelper.DateFormat;

public class VisitSurveyActivity extends AppCompatActivity implements VisitResultRecyclerAdapter.OnVisitSurveyResultSelectionListener {
    //Data
    private VisitSurveyFormItem formItem;
    private String name;

    //UI
    private TextView tvName;
    private TextView tvDateTime;
    private TextView tvForm;
    private RecyclerView rvSurvey;

    //Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_survey);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Enable back button on toolbar
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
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
        getReferences();
        readIntentExtras();
    }

    private void getReferences()
    {
        tvName = (TextView) findViewById(R.id.tvName);
        tvDateTime = (TextView) findViewById(R.id.tvDateTime);
        tvForm = (TextView)findViewById(R.id.tvForm);
        rvSurvey = (RecyclerView)findViewById(R.id.rvSurvey);
    }

    private void readIntentExtras()
    {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            formItem = bundle.getParcelable("form");
            name = bundle.getString("name", "");

            // Binding needs a non-null form with at least one result; anything else shows the
            // error dialog.
            if (formItem != null && formItem.resultList != null && formItem.resultList.size() > 0)
                bindData();
            else {
                SelectionAlertHelper.showSuccessfulAlert(VisitSurveyActivity.this, "Error", "Survey result not found", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog also closes this screen, since there is nothing to
                        // show.
                        finish();
                    }
                });
            }
        }
    }

    private void bindData() {
        tvName.setText(name);
        // startTime is parsed as 24-hour "dd MMM yyyy HH:mm" and shown in 12-hour form with an
        // AM/PM marker, e.g. a start time of 14:30 shows as 02:30PM.
        tvDateTime.setText(DateFormat.dateToString(DateFormat.stringToDate(formItem.startTime, "dd MMM yyyy HH:mm"), "dd MMM yyyy hh:mma"));
        tvForm.setText(formItem.name);

        rvSurvey.setLayoutManager(new LinearLayoutManager(rvSurvey.getContext()));
        rvSurvey.setHasFixedSize(true);
        // This activity is the listener, so taps on a result come back to
        // onVisitSurveyResultSelected.
        rvSurvey.setAdapter(new VisitResultRecyclerAdapter(formItem.resultList, VisitSurveyActivity.this));
    }

    @Override
    public void onVisitSurveyResultSelected(VisitSurveyResultItem result) {
        Intent intent = new Intent(getApplicationContext(), LastRecordActivity.class);
        intent.putExtra("visitResult", result);
        // The raw startTime string is passed, not the reformatted text shown on screen.
        intent.putExtra("date", formItem.startTime);
        startActivity(intent);
    }

}
