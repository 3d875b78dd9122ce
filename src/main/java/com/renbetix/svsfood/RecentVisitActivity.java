/*
 * Loads the stored visit list as Gson JSON from the "svsAppKey" preferences and rebuilds the list
 * adapter on every onResume, so changes made in FormActivity appear on return. The swipe handler
 * is attached once in initialize and reads the adapter field when a swipe happens, so it always
 * acts on the most recently bound adapter. Row taps and removals come back through the adapter's
 * listener: a tap opens FormActivity with the visit and its store details, and a removal writes
 * the remaining list back to preferences.
 */
package com.renbetix.svsfood;

import adapter.RecentVisitRecyclerAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.VisitItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

import calvevo.utilityhelper.StringHelper;

/**
 * The visits kept on the device under "svsVisitKey", newest first. A synced visit opens read-only;
 * a draft or a pending sync opens to be finished. A swiped row is removed after the adapter's undo
 * timeout.
 */
public class RecentVisitActivity extends AppCompatActivity implements RecentVisitRecyclerAdapter.OnVisitInteractionListener {

    private RecyclerView rvVisit;
    private RecentVisitRecyclerAdapter adapter;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_visit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A visit opened from here may have been finished or synced since
        bindVisits();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        rvVisit = (RecyclerView) findViewById(R.id.rvVisit);
        rvVisit.setLayoutManager(new LinearLayoutManager(rvVisit.getContext()));
        // The same preferences file holds the passcode written by SettingActivity.
        prefs = getSharedPreferences("svsAppKey", Context.MODE_PRIVATE);
        // Swipe is attached before any adapter exists; the callbacks only touch the adapter field
        // once a swipe starts, after onResume has bound one.
        setupSwipe();
    }

    private void bindVisits() {
        ArrayList<VisitItem> visitList = null;
        // Defaults to an empty string when no visits have been saved, which leaves the list null.
        String json = prefs.getString("svsVisitKey", "");
        if (!StringHelper.isNullOrEmpty(json)) {
            Type type = new TypeToken<ArrayList<VisitItem>>(){}.getType();
            visitList = new Gson().fromJson(json, type);
        }

        // Missing or empty JSON, or JSON that Gson reads as null, gives an empty list rather than
        // null.
        adapter = new RecentVisitRecyclerAdapter(visitList != null ? visitList : new ArrayList<VisitItem>(), this);
        rvVisit.setAdapter(adapter);
    }

    private void setupSwipe() {
        // The 0 disables dragging; rows can be swiped left or right.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Rows are never reordered.
                return false;
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // A row waiting for removal shows its undo bar and can't be swiped again
                if (adapter.isPendingRemoval(viewHolder.getAdapterPosition())) return 0;
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter marks the row and takes care of its undo bar and the later removal.
                adapter.pendingRemoval(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(rvVisit);
    }

    @Override
    public void onVisitSelected(VisitItem visit) {
        Intent intent = new Intent(getApplicationContext(), FormActivity.class);
        intent.putExtra("visitDetail", visit);
        // Only status 1 opens the form in clock-out mode; every other status opens it as a normal
        // visit.
        intent.putExtra("isClockout", visit.status == 1);
        intent.putExtra("storeId", visit.storeId);
        intent.putExtra("storeName", visit.storeName);
        intent.putExtra("storeLatitude", visit.storeLatitude);
        intent.putExtra("storeLongitude", visit.storeLongitude);
        startActivity(intent);
    }

    @Override
    public void onVisitRemoved(ArrayList<VisitItem> visitList) {
        Type type = new TypeToken<ArrayList<VisitItem>>(){}.getType();
        // The whole remaining list replaces the stored JSON; apply writes it in the background.
        prefs.edit().putString("svsVisitKey", new Gson().toJson(visitList, type)).apply();
    }
}
