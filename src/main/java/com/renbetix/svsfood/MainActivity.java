package com.renbetix.svsfood;

import adapter.StoreRecyclerAdapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.StoreItem;

import helper.SelectionAlertHelper;
import helper.SharedResources;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.ClientDownloadAsync;
import calvevo.utilityhelper.ConnectionHelper;
import calvevo.utilityhelper.PermissionHelper;
import calvevo.utilityhelper.StringHelper;

/**
 * The stores to visit, downloaded with the checklist forms. The forms are cached under
 * "svsFormKey" for FormActivity, and both lists serve offline from their cache.
 */
public class MainActivity extends AppCompatActivity implements StoreRecyclerAdapter.OnStoreSelectListener {
    private static final String FORM_KEY = "svsFormKey";
    private static final String STORE_KEY = "svsStoreKey";

    private SharedPreferences prefs;

    private RecyclerView rvStore;
    private FrameLayout flLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Reports are only for users the server allows them to
        menu.findItem(R.id.btnReport).setVisible(SharedResources.user != null && Boolean.TRUE.equals(SharedResources.user.isReportAvailable));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btnRecentVisit:
                startActivity(new Intent(getApplicationContext(), RecentVisitActivity.class));
                return true;
            case R.id.btnSetting:
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                return true;
            case R.id.btnReport:
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        getReferences();
        prefs = getSharedPreferences("svsAppKey", Context.MODE_PRIVATE);
        PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, "Location", PermissionHelper.PERMISSION_REQUEST_LOCATION);
        downloadStoreForm();
    }

    private void getReferences() {
        rvStore = (RecyclerView) findViewById(R.id.rvStore);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
    }

    private void downloadStoreForm() {
        if (!ConnectionHelper.isConnected(getApplicationContext())) {
            showAlert(getResources().getString(R.string.offline));
            bindStores(prefs.getString(STORE_KEY, ""));
            return;
        }

        showLoading(true);
        new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
            @Override
            public void onDownloadCompleted(String result) {
                if (!StringHelper.isNullOrEmpty(result))
                    deserializeStoreForm(result);
                else {
                    showAlert("Server error");
                    showLoading(false);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedResources.serverUrl + "stores.svc/?s=" + SharedResources.user.session);
    }

    private void deserializeStoreForm(String result) {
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
                String storeJSON = "";
                String formJSON = "";
                try {
                    storeJSON = jsonObject.getString("storeList");
                    formJSON = jsonObject.getString("formList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                prefs.edit().putString(STORE_KEY, storeJSON).putString(FORM_KEY, formJSON).apply();
                bindStores(storeJSON);
            } else if (AlertHelper.getAPIError(jsonObject).equals("Invalid session")) {
                showAccountErrorAlert();
            } else {
                showAlert(AlertHelper.getAPIError(jsonObject));
            }
        } else {
            showAlert("Server error");
        }

        showLoading(false);
    }

    private void bindStores(String storeJSON) {
        ArrayList<StoreItem> storeList = null;
        if (!StringHelper.isNullOrEmpty(storeJSON)) {
            Type type = new TypeToken<ArrayList<StoreItem>>(){}.getType();
            storeList = new Gson().fromJson(storeJSON, type);
        }

        rvStore.setLayoutManager(new LinearLayoutManager(rvStore.getContext()));
        rvStore.setHasFixedSize(true);
        rvStore.setAdapter(new StoreRecyclerAdapter(storeList != null ? storeList : new ArrayList<StoreItem>(), this));
    }

    @Override
    public void onStoreSelected(StoreItem store) {
        Intent intent = new Intent(getApplicationContext(), FormActivity.class);
        intent.putExtra("storeId", store.id);
        intent.putExtra("storeName", store.name);
        intent.putExtra("storeLatitude", store.latitude);
        intent.putExtra("storeLongitude", store.longitude);

        // The visit starts where the user is: Android's last known fix, where permission is given
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
            }
        }
        startActivity(intent);
    }

    //region Utility
    private void showAccountErrorAlert() {
        prefs.edit().putBoolean("svsUserStatusKey", false).apply();

        SelectionAlertHelper.showSuccessfulAlert(MainActivity.this, "Error", "Error occurred on the login email address. Please contact support team and login again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(), SplashscreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

                finish();
            }
        });
    }

    private void showAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message, MainActivity.this);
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
}
