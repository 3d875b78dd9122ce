/*
 * Handles the email verification code step after registration. It loads a registration record
 * stored as JSON in shared preferences, then either posts the typed code for verification or posts
 * the record to reset registration. A successful verification stores the returned configuration
 * and user in SharedResources, saves the user JSON to preferences and moves to MainActivity; a
 * successful reset blanks the stored record and returns to LoginActivity. Requests run as
 * AsyncTasks on the thread pool, and their callbacks report through showAlert and showLoading,
 * which post to the UI thread. Both buttons need userRegisterItem, which is null when no record
 * was stored.
 */
package com.renbetix.svsfood;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.ConfigurationItem;
import datacontract.RegisterItem;
import datacontract.UserItem;
import datacontract.VerificationItem;

import helper.SelectionAlertHelper;
import helper.SharedResources;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.ClientPostAsync;
import calvevo.utilityhelper.ConnectionHelper;
import calvevo.utilityhelper.StringHelper;

public class CodeActivity extends AppCompatActivity {

    /**
     * Private "svsAppKey" preferences, holding the registration record, the user JSON and a
     * version string under separate keys.
     */
    private SharedPreferences prefs;

    private EditText txtCode;
    private FrameLayout flLoading;
    private TextView txtVersion;

    /**
     * Null when no registration record was stored; both button actions then refuse to post.
     */
    private RegisterItem userRegisterItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        getSupportActionBar().hide();

        initialize();
    }

    private void initialize(){
        getReferences();
        // Preferences must be opened before getUserRegister and showVersion read from them.
        prefs = getSharedPreferences("svsAppKey", Context.MODE_PRIVATE);
        getUserRegister();
        showVersion();
    }

    private void getReferences(){
        txtCode = (EditText) findViewById(R.id.txtCode);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
        txtVersion = (TextView) findViewById(R.id.Version);
    }

    private void getUserRegister(){
        // The empty default means a missing key and a blanked key, as clearRegisterItem leaves it,
        // both take the failure branch.
        String registerItem = prefs.getString("svsRegisterKey", "");

        if(!StringHelper.isNullOrEmpty(registerItem)) {
            //Get back User information
            Type type = new TypeToken<RegisterItem>(){}.getType();
            Gson gson = new Gson();

            userRegisterItem = gson.fromJson(registerItem, type);
        }
        else {
            showAlert("Failed to retrieve user register information");
        }
    }

    private void postVerification(){
        if(!ConnectionHelper.isConnected(getApplicationContext())){
            showAlert(getResources().getString(R.string.offline));
            return;
        }

        showLoading(true);
        String URL = SharedResources.serverUrl + "authentications.svc/verification/";

        //Prepare verificationItem
        VerificationItem verificationItem = new VerificationItem(userRegisterItem.email, txtCode.getText().toString().trim(), userRegisterItem.deviceId);

        Type type = new TypeToken<VerificationItem>(){}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(verificationItem, type);

        ClientPostAsync clientPostAsync = new ClientPostAsync(URL, new ClientPostAsync.OnPostCompleteListener() {
            @Override
            public void onPostCompleted(String result) {
                // A null or empty result counts as a server error; loading is hidden here because
                // deserializeVerification is skipped.
                if(!StringHelper.isNullOrEmpty(result))
                    deserializeVerification(result);
                else {
                    showAlert("Server error");
                    showLoading(false);
                }
            }
        });

        clientPostAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
    }

    private void deserializeVerification(String result){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonObject != null){
            // Each JSON step catches its exception and keeps its default, so a missing
            // "configuration" or "user" is simply not applied.
            Boolean success = false;
            try {
                success = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(success){
                String configJSON = "";
                try {
                    //Deserialize ConfigurationItem
                    configJSON = jsonObject.getString("configuration");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(!StringHelper.isNullOrEmpty(configJSON)){
                    Type type = new TypeToken<ConfigurationItem>(){}.getType();
                    Gson gson = new Gson();
                    SharedResources.configuration = gson.fromJson(configJSON, type);
                }

                String userJSON = "";
                try {
                    userJSON = jsonObject.getString("user");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(!StringHelper.isNullOrEmpty(userJSON)){
                    Type type = new TypeToken<UserItem>(){}.getType();
                    Gson gson = new Gson();
                    // A static shared with other screens; CalendarActivity, for one, puts
                    // user.session into its report URL.
                    SharedResources.user = gson.fromJson(userJSON, type);
                }

                if(SharedResources.user != null) {
                    // The raw "user" JSON string is saved under "svsUserKey", not a re-serialized
                    // object.
                    storeUserItem(userJSON);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // MainActivity opens only when the dialog button is pressed; finish
                            // then takes this screen off the back stack.
                            SelectionAlertHelper.showSuccessfulAlert(CodeActivity.this, "Successful", "Email verification successful", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
            else {
                showAlert(AlertHelper.getAPIError(jsonObject));
            }
        }
        else
            showAlert("Server error");

        // Reached on every path through this method, so the overlay always hides after a response.
        showLoading(false);
    }

    private void postReset(){
        if(!ConnectionHelper.isConnected(getApplicationContext())){
            showAlert(getResources().getString(R.string.offline));
            return;
        }

        showLoading(true);
        String URL = SharedResources.serverUrl + "authentications.svc/reset/";

        Type type = new TypeToken<RegisterItem>(){}.getType();
        Gson gson = new Gson();
        // The whole stored registration record is the request body for a reset.
        String json = gson.toJson(userRegisterItem, type);

        ClientPostAsync clientPostAsync = new ClientPostAsync(URL, new ClientPostAsync.OnPostCompleteListener() {
            @Override
            public void onPostCompleted(String result) {
                if(!StringHelper.isNullOrEmpty(result))
                    deserializeReset(result);
                else {
                    showAlert("Server error");
                    showLoading(false);
                }
            }
        });

        clientPostAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
    }

    private void deserializeReset(String result){
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonObject != null){
            Boolean success = false;
            try {
                success = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(success){
                // On success a simple alert and a dialog show the same message.
                showAlert("Registration reset successful");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The record is blanked before the dialog shows, so it is gone even if the
                        // dialog button is never pressed.
                        clearRegisterItem();
                        SelectionAlertHelper.showSuccessfulAlert(CodeActivity.this, "Successful", "Registration reset successful", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });
            }
            else {
                showAlert(AlertHelper.getAPIError(jsonObject));
            }
        }
        else
            showAlert("Server error");
        showLoading(false);
    }

    private void clearRegisterItem() {
        // Stores an empty string rather than removing the key; getUserRegister treats both the
        // same.
        prefs.edit().putString("svsRegisterKey", "").apply();
    }

    private void storeUserItem(String json) {
        // apply writes in the background, so the call returns without waiting for the disk write.
        prefs.edit().putString("svsUserKey", json).apply();
    }

    //region Utility
    private void showAlert(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message, CodeActivity.this);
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

    public void onBtnEnterClicked(View view){
        // Verification needs a stored record and non-empty code; the soft keyboard is hidden from
        // the focused view, if any, before posting.
        if(userRegisterItem != null){
            if(!StringHelper.isNullOrEmpty(txtCode.getText().toString())){
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                postVerification();
            }
            else
                showAlert("Verification code cannot be empty");
        }
        else {
            showAlert("Failed to retrieve user register information");
        }
    }

    public void onBtnResetClicked(View view){
        // Reset asks for confirmation first; with no record the button does nothing and shows no
        // alert.
        if(userRegisterItem != null){
            SelectionAlertHelper.showConfirmationAlert(CodeActivity.this, "Confirm to reset registration?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    postReset();
                }
            });
        }
    }

    private void showVersion(){
        String version = "";
        // Shows the stored version prefixed with "V "; when none is stored, only "V " appears.
        version = prefs.getString("svsMobileVersionKey", "");
        txtVersion.setText("V " +version);
    }

    public void onBtnVersionClickedCode(View view){
        String currentVersion = "";
        try {
            // This is the installed versionName from PackageManager, separate from the stored
            // version shown in txtVersion.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This compares references, so it is false only while currentVersion still holds the
        // initial "" literal, which happens when the package lookup threw.
        if(currentVersion!=""){
            showAlert("Version:"+currentVersion);}
        else{
            showAlert("Version is not found");
        }
    }

}
