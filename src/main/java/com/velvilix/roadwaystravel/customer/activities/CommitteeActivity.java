/*
 * The committee page opened from the home screen: a titled screen with back navigation.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velvilix.roadwaystravel.R;

/**
 * Holds no state; all content comes from the activity_committee layout.
 */
public class CommitteeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_committee);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Committee");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so it closes the screen with the
            // same slide animation as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity and replaces the default
        // closing animation with the slide pair.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }
}
