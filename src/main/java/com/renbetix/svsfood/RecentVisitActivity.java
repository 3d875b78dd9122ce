package com.renbetix.svsfood;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RecentVisitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_visit);
    }
}
