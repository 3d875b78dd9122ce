/*
 * Sets or clears the offline passcode, stored under svsPasscodeKey in the "svsAppKey" preferences.
 * A non-empty stored value starts the switch as on, and the switch shows or hides the passcode
 * fields. Confirm saves only when both fields hold the same non-blank value, and clears the
 * passcode by saving an empty string when the switch is off. The stored value is applied before
 * the switch listener is set, so turning the switch on at start-up does not run the listener.
 */
package com.renbetix.svsfood;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.StringHelper;

public class SettingActivity extends AppCompatActivity {

    private static final String PASSCODE_KEY = "svsPasscodeKey";
    private Switch swPasscode;
    private LinearLayout llPasscode;
    private String passcode;
    private EditText txtPasscode, txtConfirmPasscode;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        getReferences();
        // Preferences have to be opened before the stored passcode is read.
        prefs = getSharedPreferences("svsAppKey", Context.MODE_PRIVATE);
        getOfflinePasscode();
        setupSwitch();
    }

    private void getReferences() {
        swPasscode = (Switch) findViewById(R.id.swPasscode);
        llPasscode = (LinearLayout) findViewById(R.id.llPasscode);
        txtPasscode = (EditText) findViewById(R.id.txtPasscode);
        txtConfirmPasscode = (EditText) findViewById(R.id.txtConfirmPasscode);
    }

    private void getOfflinePasscode() {
        String offlinePasscode = prefs.getString(PASSCODE_KEY, "");
        // An empty string means no passcode; this is also what turning the switch off saves.
        if (!StringHelper.isNullOrEmpty(offlinePasscode)) {
            passcode = offlinePasscode;
            swPasscode.setChecked(true);
        }
    }

    private void setupSwitch() {
        swPasscode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only shows or hides the fields; nothing is saved until Confirm is pressed.
                if (isChecked) {
                    llPasscode.setVisibility(View.VISIBLE);
                } else {
                    llPasscode.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message, SettingActivity.this);
            }
        });
    }

    public void onBtnConfirmClicked(View view) {
        // With the switch on, blank fields and mismatched fields each show an alert and keep the
        // screen open.
        if (swPasscode.isChecked()) {
            if (StringHelper.isNullOrEmpty(txtPasscode.getText().toString().trim()) ||
                    StringHelper.isNullOrEmpty(txtConfirmPasscode.getText().toString().trim())) {
                showAlert("Passcode or Confirm passcode cannot be empty");
            } else {
                // Both values are trimmed before comparing, so " 1234" and "1234 " match and
                // "1234" is saved.
                if (txtPasscode.getText().toString().trim().equals(txtConfirmPasscode.getText().toString().trim())) {
                    prefs.edit().putString(PASSCODE_KEY, txtPasscode.getText().toString().trim()).apply();
                    finish();
                } else {
                    showAlert("Passcode and confirm passcode do not match");
                }
            }
        } else {
            // Turning the passcode off stores an empty string rather than removing the key; the
            // next load reads that as no passcode.
            prefs.edit().putString(PASSCODE_KEY, "").apply();
            finish();
        }
    }
}
