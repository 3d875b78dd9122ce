/*
 * Shows the forms filled in during one visit and opens the detail of the one the user picks. The
 * visit id and store name come from the extras; a non-empty id starts a download of the visit
 * report, and the JSON response gives the survey forms, the visit record and its checklist images.
 * Only when a visit record is found does it put a "Regular checklist" entry with no id in front of
 * the forms and bind the list. Selecting that entry opens ClockoutActivity with the visit record,
 * while any other form opens VisitSurveyActivity with that form, so formList and visitDetail must
 * be filled by the download before a selection can act on them.
 */
package com.renbetix.svsfood;

import adapter.VisitFormRecyclerAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.SurveyResultImageItem;
import datacontract.VisitItem;
import datacontract.VisitSurveyFormItem;

import helper.SharedResources;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.ClientDownloadAsync;
import calvevo.utilityhelper.ConnectionHelper;
import calvevo.utilityhelper.StringHelper;

public class VisitReportFormActivity extends AppCompatActivity implements VisitFormRecyclerAdapter.OnVisitFormSelectionListener {
    //Data
    private String visitId;
    /**
     * Store name from the extras: shown as the header, copied into visitDetail.storeName, and
     * passed on to VisitSurveyActivity.
     */
    private String name;
    private ArrayList<VisitSurveyFormItem> formList;
    /**
     * Null until a visit record has been parsed; it is what the checklist entry sends to
     * ClockoutActivity.
     */
    private VisitItem visitDetail;

    //UI
    private TextView tvStore;
    private RecyclerView rvForm;
    private FrameLayout flLoading;

    //Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_report_form);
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
        tvStore = (TextView) findViewById(R.id.tvStore);
        rvForm = (RecyclerView) findViewById(R.id.rvForm);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
    }

    private void readIntentExtras()
    {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            visitId = bundle.getString("visitId", "");
            name = bundle.getString("name", "");

            // A missing or empty visitId means no download happens and the list stays empty.
            if (!StringHelper.isNullOrEmpty(visitId)) {
                downloadVisitReport();
            }
        }
    }

    //Download
    private void downloadVisitReport()
    {
        // When offline no request is made and the loading overlay stays hidden; only the offline
        // alert appears.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showLoading(true);

            ClientDownloadAsync task = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String response) {
                    if (!StringHelper.isNullOrEmpty(response)) {
                        deserializeVisitReport(response);
                    }
                    else {
                        showLoading(false);
                        showAlert("Server error");
                    }
                }
            });
            // The query carries the session token and the visit id.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    SharedResources.serverUrl + "reports.svc/getvisitreport/?s=" + SharedResources.user.session
                    + "&id=" + visitId);
        }
        else {
            showAlert(getResources().getString(R.string.offline));
        }
    }

    //Convert to objects
    private void deserializeVisitReport(String response)
    {
        // Bad JSON leaves this null and ends in the "Server error" alert.
        JSONObject jObj = null;

        try {
            jObj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObj != null)
        {
            boolean success = false;

            // A missing "success" key leaves it false, so the response is handled as an API error.
            try {
                success = jObj.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success)
            {
                // A missing "formList" leaves this empty and formList stays null, which is handled
                // further down.
                String forms = "";

                try {
                    forms = jObj.getString("formList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(forms)) {
                    Type listType = new TypeToken<ArrayList<VisitSurveyFormItem>>(){}.getType();
                    formList = new Gson().fromJson(forms, listType);
                }

                String visit = "";
                String checklistImages = "";

                // Both reads share one try block: if "visitItem" is missing, "visitImages" is not
                // read and stays empty; if only "visitImages" is missing, the visit is still kept.
                try {
                    visit = jObj.getString("visitItem");
                    checklistImages = jObj.getString("visitImages");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(visit)) {
                    Type visitType = new TypeToken<VisitItem>(){}.getType();
                    visitDetail = new Gson().fromJson(visit, visitType);

                    if (visitDetail != null) {
                        // The store name from the extras overwrites whatever the response held for
                        // this field.
                        visitDetail.storeName = name;

                        // A response with no forms still gets a list, so the checklist entry can
                        // be shown alone.
                        if (formList == null)
                            formList = new ArrayList<>();

                        // No id is set on this entry; onVisitFormSelected treats a form with a
                        // null or empty id as this checklist.
                        VisitSurveyFormItem checklist = new VisitSurveyFormItem();
                        checklist.name = "Regular checklist";
                        // Index 0 puts the checklist above every form from the server.
                        formList.add(0, checklist); //first item

                        if (!StringHelper.isNullOrEmpty(checklistImages)) {
                            Type imagesType = new TypeToken<ArrayList<SurveyResultImageItem>>(){}.getType();
                            // The images go onto the visit record, since that is what the
                            // checklist screen receives.
                            visitDetail.imageList = new Gson().fromJson(checklistImages, imagesType);
                        }

                        // The list is bound only when a visit record exists; forms alone are never
                        // shown.
                        bindData();
                    }
                    else
                        showAlert("Visit record not found");
                }
                else
                    showAlert("Visit record not found");
            }
            else {
                String err = AlertHelper.getAPIError(jObj);
                showAlert(err);
            }
        }
        else
            showAlert("Server error");

        // Reached on every path once a response arrived, so the overlay is always hidden here.
        showLoading(false);
    }

    //UI update
    private void bindData() {
        tvStore.setText(name);
        rvForm.setLayoutManager(new LinearLayoutManager(rvForm.getContext()));
        rvForm.setHasFixedSize(true);
        // This activity is the adapter's selection listener, so taps come back to
        // onVisitFormSelected.
        rvForm.setAdapter(new VisitFormRecyclerAdapter(formList, this));
    }

    //Alert
    private void showAlert(final String message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message, VisitReportFormActivity.this);
            }
        });
    }

    //Loading
    private void showLoading(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    //Click action
    @Override
    public void onVisitFormSelected(VisitSurveyFormItem form) {
        // An empty id marks the synthetic checklist entry, which opens ClockoutActivity with the
        // visit record and the isClockout and isImageUrl flags set.
        if (StringHelper.isNullOrEmpty(form.id)) {
            Intent intent = new Intent(getApplicationContext(), ClockoutActivity.class);
            intent.putExtra("detail", visitDetail);
            intent.putExtra("isClockout", true);
            intent.putExtra("isImageUrl", true);
            startActivity(intent);
        }
        else {
            // Any server form opens VisitSurveyActivity, which needs the form's resultList to be
            // non-empty to show anything.
            Intent intent = new Intent(getApplicationContext(), VisitSurveyActivity.class);
            intent.putExtra("form", form);
            intent.putExtra("name", name);
            startActivity(intent);
        }
    }
}
