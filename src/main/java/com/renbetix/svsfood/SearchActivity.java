/*
 * Downloads the stores and report users visible to the current session and shows them in two tabs,
 * with a search box that filters the tab on screen. The response is checked with org.json and its
 * two lists are parsed with Gson; the pager adapter is built only if at least one list is
 * non-empty. Until that download finishes, search input is ignored. Every UI change in the
 * download path goes through runOnUiThread, so the callback can run on any thread. Choosing a
 * store or a user opens CalendarActivity with the item and an isStore flag.
 */
package com.renbetix.svsfood;

import adapter.StoreRecyclerAdapter;
import adapter.StoreUserPagerAdapter;
import adapter.UserRecyclerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.ReportUserItem;
import datacontract.StoreItem;

import helper.SharedResources;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.ClientDownloadAsync;
import calvevo.utilityhelper.ConnectionHelper;
import calvevo.utilityhelper.StringHelper;

public class SearchActivity extends AppCompatActivity implements StoreRecyclerAdapter.OnStoreSelectListener,
        UserRecyclerAdapter.OnUserSelectionListener, ViewPager.OnPageChangeListener {

    private EditText txtSearch;
    private FrameLayout flLoading;
    private ViewPager vpCategory;
    private TabLayout tlCategory;
    /**
     * Both lists stay null until a successful download contains them.
     */
    private ArrayList<StoreItem> storeList;
    private ArrayList<ReportUserItem> userList;
    /**
     * Kept trimmed and lowercased, so it can be re-applied when the user switches tabs.
     */
    private String searchKeyword;
    /**
     * True while the first (stores) tab is selected.
     */
    private boolean isStore = true;
    /**
     * Stays null when the download fails or both lists are empty.
     */
    private StoreUserPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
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
        setupSearch();
        downloadStoreUser();
    }

    private void getReferences() {
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
        tlCategory = (TabLayout) findViewById(R.id.tlCategory);
        vpCategory = (ViewPager) findViewById(R.id.vpCategory);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
    }

    private void setupSearch() {
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the search, so "  Bread " filters for "bread".
                searchKeyword = s.toString().trim().toLowerCase();
                performSearch();
            }
        });
    }

    private void performSearch() {
        // The pager adapter only exists once the store/user list has been downloaded
        if (adapter != null) {
            adapter.searchKeyword(searchKeyword, isStore);
        }
    }

    private void setupViewPager() {
        // If both lists are empty, no pager is built, the adapter stays null and search does
        // nothing.
        if ((storeList != null && storeList.size() > 0) || (userList != null && userList.size() > 0)) {
            adapter = new StoreUserPagerAdapter(getSupportFragmentManager(), storeList, userList);
            vpCategory.setAdapter(adapter);
            vpCategory.addOnPageChangeListener(this);
            tlCategory.setupWithViewPager(vpCategory);

            // Fixed tabs that fill the full width of the screen.
            tlCategory.setTabMode(TabLayout.MODE_FIXED);
            tlCategory.setTabGravity(TabLayout.GRAVITY_FILL);
            ViewGroup.LayoutParams layoutParams = tlCategory.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tlCategory.setLayoutParams(layoutParams);
        }
    }

    private void downloadStoreUser() {
        // When offline, only an alert is shown and the loading overlay never appears.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showLoading(true);

            new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String response) {
                    // A null or empty response never reaches deserializeStoreUser, so the loading
                    // overlay is hidden here.
                    if (!StringHelper.isNullOrEmpty(response)) {
                        deserializeStoreUser(response);
                    } else {
                        showAlert("Server error");
                        showLoading(false);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedResources.serverUrl + "reports.svc/?s=" + SharedResources.user.session);
        } else {
            showAlert(getResources().getString(R.string.offline));
        }
    }

    private void deserializeStoreUser(String response) {
        JSONObject json = null;
        try {
            // Malformed JSON leaves json null, which ends in the "Server error" alert.
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {
            boolean isSuccess = false;
            try {
                // A missing or non-boolean success field counts as failure and shows the server's
                // error.
                isSuccess = json.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isSuccess) {
                String strStore = "";
                try {
                    // A missing key leaves an empty string, so that list stays null.
                    strStore = json.getString("storeList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(strStore)) {
                    Type storeType = new TypeToken<ArrayList<StoreItem>>(){}.getType();
                    storeList = new Gson().fromJson(strStore, storeType);
                }

                String strUser = "";
                try {
                    strUser = json.getString("userList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(strUser)) {
                    Type userType = new TypeToken<ArrayList<ReportUserItem>>(){}.getType();
                    userList = new Gson().fromJson(strUser, userType);
                }

                // The alert appears only when neither list was parsed; one list alone is enough to
                // build the tabs.
                if (storeList == null && userList == null) {
                    showAlert("No store/user found");
                } else {
                    // The pager must be built on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupViewPager();
                        }
                    });
                }
            } else {
                showAlert(AlertHelper.getAPIError(json));
            }
        } else {
            showAlert("Server error");
        }

        // Reached on every path through this method, so the overlay is hidden after any parsed
        // response.
        showLoading(false);
    }

    private void showAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message, SearchActivity.this);
            }
        });
    }

    private void showLoading(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onStoreSelected(StoreItem item) {
        Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
        intent.putExtra("detail", item);
        // CalendarActivity receives the item under "detail", and isStore tells it which type it
        // holds.
        intent.putExtra("isStore", true);
        startActivity(intent);
    }

    @Override
    public void onUserSelected(ReportUserItem item) {
        Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
        intent.putExtra("detail", item);
        intent.putExtra("isStore", false);
        startActivity(intent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 means stores and any other page means users; the current keyword is then applied
        // to the newly shown tab.
        isStore = position == 0;
        performSearch();
    }
}
