/*
 * Runs the startup sequence. Once Google Play services report success, it waits one second and
 * checks the app version against the server, or against the last cached version when offline, then
 * either asks for an update or continues. Next, a stored passcode must be entered if one exists.
 * Stored register and user data then decide the next screen: a login (online by POST, offline from
 * cached JSON) that opens MainActivity, or CodeActivity, or LoginActivity. The "svsAppKey"
 * preferences hold the shared state, and UI changes go through runOnUiThread so network callbacks
 * can call them.
 */
package com.renbetix.svsfood;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.ConfigurationItem;
import datacontract.UserItem;

import helper.SelectionAlertHelper;
import helper.SharedResources;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.ClientDownloadAsync;
import calvevo.utilityhelper.ClientPostAsync;
import calvevo.utilityhelper.ConnectionHelper;
import calvevo.utilityhelper.StringHelper;

public class SplashscreenActivity extends AppCompatActivity {
    /** Variable */
    private Handler handler = new Handler();
    /** View */
    private FrameLayout flLoading;
    /** Object */
    private SharedPreferences prefs;
    /**
     * Read from preferences by checkPasscode and compared by the popup's Confirm handler, so it
     * must be set before showPasscodePopup runs.
     */
    private String passcode;

    /** Constant Key */
    private static final String CONFIGURATION_KEY = "svsConfigurationKey";
    private static final String PASSCODE_KEY = "svsPasscodeKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // Hide action bar
        getSupportActionBar().hide();

        initialize();
    }

    /** Initialize */
    private void initialize()
    {
        getReferences();
        // The rest of the startup chain begins here, and nothing moves on until Play services
        // report SUCCESS.
        checkGooglePlayServicesAvailable();
    }

    /** Get all references */
    private void getReferences()
    {
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
    }

    /** Google Service available checking */
    private void checkGooglePlayServicesAvailable()
    {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(SplashscreenActivity.this);
        if (statusCode == ConnectionResult.SUCCESS)
        {
            // prefs is only assigned on this success path and every later step reads it, which is
            // why it is set before the timer starts.
            prefs = getSharedPreferences("svsAppKey", Context.MODE_PRIVATE);
            timerToNavigate();
        }
        else
        {
            // Cancelling the error dialog dismisses it and runs this check again, so the splash
            // keeps asking until Play services report SUCCESS.
            Dialog errorDialog = googleApiAvailability.getErrorDialog(SplashscreenActivity.this, statusCode, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    checkGooglePlayServicesAvailable();
                }
            });
            errorDialog.show();
        }
    }

    /** Timer wait for 1 second */
    private void timerToNavigate()
    {
        // One countdown whose tick interval equals its length, so onTick has nothing to do and
        // only onFinish moves things on.
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                checkAppVersion();
            }
        }.start();
    }

    /** Check current app version */
    private void checkAppVersion()
    {
        // Online, the server decides. Offline, the decision reuses the version that
        // deserializeMobileVersion cached earlier.
        if (ConnectionHelper.isConnected(getApplicationContext()))
            downloadMobileVersion();
        else {
            // Empty means no version was ever fetched, so a first launch without a connection
            // stops at an alert. Otherwise the value was stored as String.valueOf(double), e.g.
            // "2.2", which parses back to the same double.
            String mobileVersion = prefs.getString("svsMobileVersionKey", "");
            if (StringHelper.isNullOrEmpty(mobileVersion))
                showAlert("Internet connection appears to be offline");
            else {
                double dbVersion = Double.parseDouble(mobileVersion);
                // Compares against the hard-coded app version 2.2. Any other cached value, higher
                // or lower, brings up the update prompt instead.
                if (dbVersion == Double.parseDouble("2.2"))
                    checkPasscode();
                else
                    showUpdateAlert();
            }
        }
    }

    /** Check passcode needed */
    private void checkPasscode()
    {
        // Any non-empty stored passcode puts login behind the popup, whose dismiss listener calls
        // checkUserLogin afterwards.
        passcode = prefs.getString(PASSCODE_KEY, "");
        if (!StringHelper.isNullOrEmpty(passcode))
            showPasscodePopup();
        else
            checkUserLogin();
    }

    /** Check user login */
    private void checkUserLogin()
    {
        String rawUser = prefs.getString("svsUserKey", "");
        String rawRegister = prefs.getString("svsRegisterKey", "");
        // Three cases: with both register and user it logs in; with only register it opens
        // CodeActivity; with neither, or with a user but no register, it opens LoginActivity.
        if (!StringHelper.isNullOrEmpty(rawUser) && !StringHelper.isNullOrEmpty(rawRegister))
            postLogin(rawRegister, rawUser);
        else if (!StringHelper.isNullOrEmpty(rawRegister))
        {
            Intent intent = new Intent(getApplicationContext(), CodeActivity.class);
            startActivity(intent);
            // finish takes the splash off the back stack so Back does not return to it.
            finish();
        }
        else {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /** Download mobile version request */
    private void downloadMobileVersion()
    {
        showLoading(true);
        ClientDownloadAsync clientDownloadAsync = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
            @Override
            public void onDownloadCompleted(String response) {
                // A null or empty body counts as a server error, and loading is hidden only on
                // this failure branch.
                if (!StringHelper.isNullOrEmpty(response))
                    deserializeMobileVersion(response);
                else {
                    showAlert("Server error");
                    showLoading(false);
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        clientDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{SharedResources.serverUrl + "commons.svc/mobileversion/"});
    }

    /** Deserialize mobile version */
    private void deserializeMobileVersion(String response)
    {
        // Each JSON read has its own try, so a missing or malformed field falls back to its
        // default (null, false, 0) instead of ending the whole method.
        JSONObject root = null;
        try {
            root = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (root != null)
        {
            boolean success = false;
            try {
                success = root.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success)
            {
                double version = 0;
                try {
                    version = root.getDouble("mobileVersion");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only a positive version is cached and compared. A server 2.3 stores "2.3" and
                // shows the update alert, 2.2 goes on, and success false or a version of 0 still
                // continues to the passcode check.
                if (version > 0)
                {
                    double deviceVersion = Double.parseDouble("2.2");
                    // Cached before the comparison so the offline branch of checkAppVersion can
                    // repeat the same decision later.
                    prefs.edit().putString("svsMobileVersionKey", String.valueOf(version)).apply();
                    if (deviceVersion == version)
                        checkPasscode();
                    else
                        showUpdateAlert();
                }
                else
                    checkPasscode();
            }
            else
                checkPasscode();
        }
        else {
            showAlert("Server error");
            showLoading(false);
        }
    }

    /** Post login to system and check credential */
    private void postLogin(String rawRegister, final String rawUser)
    {
        // rawRegister is sent as the POST body, while rawUser is only used on the offline branch.
        if (ConnectionHelper.isConnected(getApplicationContext()))
        {
            showLoading(true);

            ClientPostAsync clientPostAsync = new ClientPostAsync(SharedResources.serverUrl + "authentications.svc/login/", new ClientPostAsync.OnPostCompleteListener() {
                @Override
                public void onPostCompleted(String result) {
                    if (!StringHelper.isNullOrEmpty(result))
                        deserializeLogin(result);
                    else {
                        showAlert("Server error");
                        showLoading(false);
                    }
                }
            });
            clientPostAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{rawRegister});
        }
        else
        {
            // The flag defaults to true, so a device that never got a server answer can still log
            // in offline. Only a false written after a rejected login blocks it.
            boolean isActive = prefs.getBoolean("svsUserStatusKey", true);
            if (isActive)
                getOfflineUser(rawRegister, rawUser);
            else {
                showAlert("Error occurred on the login email address. Please contact support team and login again");
                prefs.edit().putBoolean("svsUserStatusKey", false).apply();
            }
        }
    }

    /** Deserialize login result */
    private void deserializeLogin(String response)
    {
        JSONObject root = null;

        try {
            root = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (root != null)
        {
            // A true success value means the account is active.
            Boolean isActive = false;
            try {
                isActive = root.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isActive)
            {
                String rawConfiguration = "";
                try {
                    rawConfiguration = root.getString("configuration");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(rawConfiguration))
                {
                    // The raw configuration JSON is kept for getOfflineUser and also parsed into
                    // SharedResources.configuration for the rest of the app.
                    prefs.edit().putString(CONFIGURATION_KEY, rawConfiguration).apply();
                    Type type = new TypeToken<ConfigurationItem>(){}.getType();
                    Gson gson = new Gson();
                    SharedResources.configuration = gson.fromJson(rawConfiguration, type);
                }

                String rawUser = "";
                try {
                    rawUser = root.getString("user");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(rawUser))
                {
                    Type type = new TypeToken<UserItem>(){}.getType();
                    Gson gson = new Gson();
                    SharedResources.user = gson.fromJson(rawUser, type);
                }

                // The raw user JSON and an active status are saved only when a user is set, so a
                // later offline start can log in from the cache.
                if (SharedResources.user != null) {
                    prefs.edit().putString("svsUserKey", rawUser).apply();
                    prefs.edit().putBoolean("svsUserStatusKey", true).apply();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);

                            finish();
                        }
                    });
                }
            }
            else {
                // A rejected login marks the user inactive, which makes the offline branch of
                // postLogin refuse the cached user. LoginActivity opens after 500 ms, and the
                // splash is not finished.
                prefs.edit().putBoolean("svsUserStatusKey", false).apply();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                }, 500);
            }
        }
        else
            showAlert("Server error");

        // Runs after every branch above, so the loading overlay is hidden whatever the response
        // held.
        showLoading(false);
    }

    /** Get login info from stored preferences */
    private void getOfflineUser(String rawRegister, String rawUser)
    {
        // Get setup information
        String rawConfiguration = prefs.getString(CONFIGURATION_KEY, "");
        // Deserialize configuration
        Type type = new TypeToken<ConfigurationItem>(){}.getType();
        Gson gson = new Gson();
        // Rebuilds the same shared state that a successful online login sets, using the
        // configuration cached by deserializeLogin and the user JSON passed in.
        SharedResources.configuration = gson.fromJson(rawConfiguration, type);

        // Deserialize the user info
        type = new TypeToken<UserItem>(){}.getType();
        gson = new Gson();
        SharedResources.user = gson.fromJson(rawUser, type);

        // Only the user decides whether MainActivity opens. With no user, the splash stays on
        // screen.
        if (SharedResources.user != null)
        {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /** Show passcode popup */
    private void showPasscodePopup()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.template_alert_passcode, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);

        final EditText txtPasscode = (EditText) view.findViewById(R.id.txtPasscode);

        // An empty listener makes the dialog create a Confirm button. It is replaced after show()
        // because getButton returns the button only once the dialog is shown.
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
        // Override the positive button so the dialog only closes on a correct passcode
        Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input is ignored without a message, and the dialog
                // stays open.
                if (!StringHelper.isNullOrEmpty(txtPasscode.getText().toString().trim()))
                {
                    if (passcode.equals(txtPasscode.getText().toString().trim()))
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden while the input field's window token is still
                        // attached, before the dismiss.
                        imm.hideSoftInputFromWindow(txtPasscode.getWindowToken(), 0);
                        alert.dismiss();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Incorrect passcode", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The dialog cannot be cancelled and Confirm dismisses it only on a match, so this
        // listener resumes the startup chain after a correct passcode.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkUserLogin();
            }
        });
    }

    /** Show update if need */
    private void showUpdateAlert()
    {
        // Posted to the UI thread so it can be called from the download callback as well as from
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectionAlertHelper.showSuccessfulAlert(SplashscreenActivity.this, "New version available", "Please update app from Google Store",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String appPackageName = getPackageName();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            }
                        });
            }
        });
    }

    /** Show alert */
    private void showAlert(final String message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the alert once the activity is finishing, so no dialog is attached to a
                // window that is going away.
                if (!isFinishing())
                    AlertHelper.showSimpleAlert(message, SplashscreenActivity.this);
            }
        });
    }

    /** Show or hide loading */
    private void showLoading(final boolean isShow)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }
}
