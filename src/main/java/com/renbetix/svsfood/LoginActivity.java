package com.renbetix.svsfood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.RegisterItem;

import helper.SharedResources;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.ClientPostAsync;
import calvevo.utilityhelper.ConnectionHelper;
import calvevo.utilityhelper.StringHelper;

/** Registration: the work email goes to the server, which sends a code that CodeActivity verifies. */
public class LoginActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    private EditText txtEmail;
    private FrameLayout flLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().hide();

        initialize();
    }

    private void initialize() {
        getReferences();
        prefs = getSharedPreferences("svsAppKey", Context.MODE_PRIVATE);
    }

    private void getReferences() {
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
    }

    private void postRegister(String email) {
        if (!ConnectionHelper.isConnected(getApplicationContext())) {
            showAlert(getResources().getString(R.string.offline));
            return;
        }

        showLoading(true);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        RegisterItem registerItem = new RegisterItem(email, deviceId, Build.MODEL);

        Type type = new TypeToken<RegisterItem>(){}.getType();
        final String json = new Gson().toJson(registerItem, type);

        ClientPostAsync clientPostAsync = new ClientPostAsync(SharedResources.serverUrl + "authentications.svc/register/", new ClientPostAsync.OnPostCompleteListener() {
            @Override
            public void onPostCompleted(String result) {
                if (!StringHelper.isNullOrEmpty(result))
                    deserializeRegister(result, json);
                else {
                    showAlert("Server error");
                    showLoading(false);
                }
            }
        });

        clientPostAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
    }

    private void deserializeRegister(String result, String registerJSON) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            boolean success = false;
            try {
                success = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {
                prefs.edit().putString("svsRegisterKey", registerJSON).apply();

                Intent intent = new Intent(getApplicationContext(), CodeActivity.class);
                startActivity(intent);
                finish();
            } else {
                showAlert(AlertHelper.getAPIError(jsonObject));
            }
        } else {
            showAlert("Server error");
        }

        showLoading(false);
    }

    //region Utility
    private void showAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message, LoginActivity.this);
            }
        });
    }

    private void showLoading(final boolean state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(state ? View.VISIBLE : View.GONE);
            }
        });
    }
    //endregion

    public void onBtnRegisterClicked(View view) {
        String email = txtEmail.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(email)) {
            showAlert("Email cannot be empty");
            return;
        }

        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        postRegister(email);
    }
}
